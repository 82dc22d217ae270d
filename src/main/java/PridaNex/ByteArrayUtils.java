package PridaNex;

import java.util.Arrays;

/** Growable byte buffer; getBuffer()[0] is the first byte held. */
public class ByteArrayUtils {
  private byte[] data = new byte[256];
  private int count;

  public int size() {
    return count;
  }

  public byte[] getBuffer() {
    return data;
  }

  public void clear() {
    count = 0;
  }

  public void remove(int start, int n) {
    System.arraycopy(data, start + n, data, start, count - start - n);
    count -= n;
  }

  public void append(byte[] b, int off, int len) {
    if (count + len > data.length)
      data = Arrays.copyOf(data, Math.max(2 * data.length, count + len));
    System.arraycopy(b, off, data, count, len);
    count += len;
  }

  public void appendAll(byte[] b) {
    append(b, 0, b.length);
  }
}
