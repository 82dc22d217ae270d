package PridaNex;

import java.util.Arrays;

/** A growable byte buffer. */
public class ByteArrayUtils {
  private byte[] data = new byte[0];

  public void append(byte[] bytes) {
    byte[] all = Arrays.copyOf(data, data.length + bytes.length);
    System.arraycopy(bytes, 0, all, data.length, bytes.length);
    data = all;
  }

  public byte[] toArray() {
    return data.clone();
  }

  public int length() {
    return data.length;
  }

  /** The bytes from the given index to the end. */
  public byte[] bytesFrom(int from) {
    return Arrays.copyOfRange(data, from, data.length);
  }

  /** Removes count bytes from start. */
  public void remove(int start, int count) {
    byte[] rest = new byte[data.length - count];
    System.arraycopy(data, 0, rest, 0, start);
    System.arraycopy(data, start + count, rest, start, data.length - start - count);
    data = rest;
  }
}
