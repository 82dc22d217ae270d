package PridaNex;

import java.nio.charset.*;
import java.util.*;

/** Static helpers for byte arrays, text, hex and base64. */
public class ByteUtils {
  // True when the data holds bytes other than printable ASCII and white space.
  public static boolean isBinary(byte[] data) {
    for (byte b : data) {
      if ((b < 32 || b > 126) && b != '\r' && b != '\n' && b != '\t')
        return true;
    }
    return false;
  }

  public static boolean isText(byte[] data) { return !isBinary(data); }

  // Converts data; type 1 decodes base64.
  public static byte[] convert(int type, byte[] data) {
    if (type != 1)
      throw new DecodeException("Unsupported conversion: " + type);
    return decodeBase64Bytes(data);
  }

  public static boolean isEmpty(String s) { return s == null || s.length() == 0; }
  public static String bytesToString(byte[] data) { return new String(data, StandardCharsets.ISO_8859_1); }
  public static byte[] stringToBytes(String s) { return s.getBytes(StandardCharsets.ISO_8859_1); }
  public static String decodeString(byte[] data, String charset) { return new String(data, Charset.forName(charset)); }
  public static byte[] cloneBytes(byte[] data) { return data == null ? null : data.clone(); }
  public static byte[] decodeBase64Bytes(byte[] data) { return Base64.getMimeDecoder().decode(data); }
  public static byte[] decodeBase64(String s) { return Base64.getMimeDecoder().decode(s); }
  public static String encode(byte[] data) { return Base64.getEncoder().encodeToString(data); }
  public static byte[] subArray(byte[] data, int off, int len) { return Arrays.copyOfRange(data, off, off + len); }
  public static boolean equalsIgnoreCase(String a, String b) { return a == null ? b == null : a.equalsIgnoreCase(b); }
  public static boolean arrayEquals(byte[] a, byte[] b) { return Arrays.equals(a, b); }
  public static String newGuid() { return UUID.randomUUID().toString(); }

  public static byte[] toPem(byte[] der, String label) {
    String body = Base64.getMimeEncoder(64, new byte[] {'\r', '\n'}).encodeToString(der);
    return stringToBytes("-----BEGIN " + label + "-----\r\n" + body + "\r\n-----END " + label + "-----\r\n");
  }

  public static String toHex(byte[] data, int off, int len) {
    StringBuilder sb = new StringBuilder();
    for (int i = off; i < off + len; i++)
      sb.append(String.format("%02X", data[i] & 0xFF));
    return sb.toString();
  }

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
