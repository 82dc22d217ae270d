package PridaNex;

import java.util.Arrays;

/** Byte array stream: a BitOutput that can also be cut at a position and compared. */
public class ByteArrayUtils extends BitOutput {
  /** Returns a copy of the bytes from index from to the end. */
  public byte[] bytesFrom(int from) {
    return Arrays.copyOfRange(buf, from, count);
  }

  /** Truncates the content to len bytes. */
  public void setLength(int len) {
    count = len;
  }

  /** Tells whether the content equals the first len bytes of b. */
  public boolean contentEquals(byte[] b, int len) {
    return Arrays.equals(buf, 0, count, b, 0, len);
  }
}
