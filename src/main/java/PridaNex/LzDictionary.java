package PridaNex;

import java.io.DataInputStream;
import java.io.IOException;
import org.tukaani.xz.ArrayCache;
import org.tukaani.xz.lz.LZDecoder;

/**
 * The LZ dictionary LzmaInputStream decodes into; XZ for Java's LZDecoder does the work. XZ's module does not
 * export org.tukaani.xz.lz, so this needs xz on the class path (this project is not a module).
 */
class LzDictionary {
  final LZDecoder lz;

  LzDictionary(int dictSize, byte[] presetDict) {
    lz = new LZDecoder(dictSize, presetDict, ArrayCache.getDummyCache());
  }

  void resetDictionary() {
    lz.reset();
  }

  void setLimit(int outMax) {
    lz.setLimit(outMax);
  }

  boolean hasPending() {
    return lz.hasPending();
  }

  void copyUncompressed(DataInputStream in, int len) throws IOException {
    lz.copyUncompressed(in, len);
  }

  int flush(byte[] out, int outOff) {
    return lz.flush(out, outOff);
  }
}
