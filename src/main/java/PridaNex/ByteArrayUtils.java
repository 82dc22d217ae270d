package PridaNex;

/** Searching and comparing regions of byte arrays. */
public class ByteArrayUtils {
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
}
