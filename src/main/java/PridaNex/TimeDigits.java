package PridaNex;

/** Fills a fixed-width digit field: the digits right-aligned before a closing zero byte, '0' in front. */
class TimeDigits {
  static void fill(byte[] src, byte[] dst) {
    int start = dst.length - 1 - src.length;
    for (int i = 0; i < dst.length - 1; i++) {
      dst[i] = i < start ? (byte)'0' : src[i - start];
    }
    dst[dst.length - 1] = 0;
  }
}
