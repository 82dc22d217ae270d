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

  // Compares len bytes of a at ai with b at bi; false when either is too short.
  public static boolean regionMatches(byte[] a, int ai, byte[] b, int bi, int len) {
    if (ai + len > a.length || bi + len > b.length)
      return false;
    for (int i = 0; i < len; i++) {
      if (a[ai + i] != b[bi + i])
        return false;
    }
    return true;
  }

  // Position of the first occurrence of pattern in data, or -1.
  public static int indexOf(byte[] data, byte[] pattern) {
    for (int i = 0; i + pattern.length <= data.length; i++) {
      if (regionMatches(data, i, pattern, 0, pattern.length))
        return i;
    }
    return -1;
  }

  public int size() {
    return length();
  }

  /** The buffer itself: index 0 is the first byte held. */
  public byte[] getBuffer() {
    return buf;
  }

  public void clear() {
    reset();
  }

  /** Drops n bytes from start. */
  public void remove(int start, int n) {
    System.arraycopy(buf, start + n, buf, start, count - start - n);
    count -= n;
  }

  public void append(byte[] b, int off, int len) {
    write(b, off, len);
  }

  public void appendAll(byte[] b) {
    write(b);
  }

  public void append(byte[] b) {
    write(b);
  }

  public byte[] toArray() {
    return getBytes();
  }
}
