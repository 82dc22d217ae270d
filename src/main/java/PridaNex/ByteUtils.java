package PridaNex;

/** Byte array helpers; numbers are big-endian. */
public class ByteUtils {
  public static byte[] concat(byte[] a, byte[] b) {
    byte[] all = new byte[a.length + b.length];
    System.arraycopy(a, 0, all, 0, a.length);
    System.arraycopy(b, 0, all, a.length, b.length);
    return all;
  }

  /** The n low bytes of value, most significant first. */
  public static byte[] toBytes(long value, int n) {
    byte[] bytes = new byte[n];
    for (int i = 0; i < n; i++) {
      bytes[i] = (byte)(value >>> (8 * (n - 1 - i)));
    }
    return bytes;
  }

  /** The unsigned big-endian number in n bytes from off. */
  public static int toInt(byte[] bytes, int off, int n) {
    int value = 0;
    for (int i = 0; i < n; i++) {
      value = (value << 8) | (bytes[off + i] & 0xFF);
    }
    return value;
  }
}
