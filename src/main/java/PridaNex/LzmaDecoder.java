package PridaNex;

import java.io.IOException;
import org.tukaani.xz.lzma.LZMADecoder;

/** LZMA decoder (literal, match and state models) of LzmaInputStream; XZ for Java's LZMADecoder does the work. */
class LzmaDecoder {
  private final LZMADecoder lzma;

  LzmaDecoder(LzDictionary dict, RangeDecoder rc, int lc, int lp, int pb) {
    lzma = new LZMADecoder(dict.lz, rc.rc, lc, lp, pb);
  }

  void decode() throws IOException {
    lzma.decode();
  }

  void resetState() {
    lzma.reset();
  }
}
