package PridaNex;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/** Growable byte buffer that also builds text (UTF-8): packet bodies, field values and descriptions. */
public class BitOutput {
  protected byte[] buf = new byte[32];
  protected int count;

  public void reset() {
    count = 0;
  }

  public int length() {
    return count;
  }

  public byte[] getBytes() {
    return Arrays.copyOf(buf, count);
  }

  public String getString() {
    return new String(buf, 0, count, StandardCharsets.UTF_8);
  }

  public void write(byte[] b, int off, int len) {
    if (count + len > buf.length) {
      buf = Arrays.copyOf(buf, Math.max(buf.length * 2, count + len));
    }
    System.arraycopy(b, off, buf, count, len);
    count += len;
  }

  public void write(byte[] b, int len) {
    write(b, 0, len);
  }

  public void write(byte[] b) {
    write(b, 0, b.length);
  }

  public void write(BitOutput other) {
    write(other.buf, 0, other.count);
  }

  public void setBytes(byte[] b, int len) {
    count = 0;
    write(b, 0, len);
  }

  public void setBytes(byte[] b) {
    setBytes(b, b.length);
  }

  /** Sets the byte at index to v. */
  public void setByte(int index, int v) {
    buf[index] = (byte) v;
  }

  /** Returns the byte at index, unsigned. */
  public int byteAt(int index) {
    return buf[index] & 0xFF;
  }

  /** Drops the first n bytes. */
  public void removeFirst(int n) {
    System.arraycopy(buf, n, buf, 0, count - n);
    count -= n;
  }

  public void appendString(String s) {
    write(s.getBytes(StandardCharsets.UTF_8));
  }

  /** Appends one byte: the low 8 bits of c. */
  public void appendChar(char c) {
    write(new byte[] {(byte) c}, 0, 1);
  }

  public void appendInt(int v) {
    appendString(Integer.toString(v));
  }

  public void appendLong(long v) {
    appendString(Long.toString(v));
  }

  public void append(String s) {
    appendString(s);
  }

  public String getText() {
    return getString();
  }
}
