package PridaNex;

import java.io.DataInputStream;
import java.io.IOException;
import org.tukaani.xz.ArrayCache;
import org.tukaani.xz.rangecoder.RangeDecoderFromBuffer;

/** Range decoder over one LZMA2 chunk's compressed bytes; XZ for Java's RangeDecoderFromBuffer does the work. */
class RangeDecoder {
  final RangeDecoderFromBuffer rc;

  RangeDecoder(int inputSizeMax) {
    rc = new RangeDecoderFromBuffer(inputSizeMax, ArrayCache.getDummyCache());
  }

  void prepareInputBuffer(DataInputStream in, int len) throws IOException {
    rc.prepareInputBuffer(in, len);
  }

  boolean isFinished() {
    return rc.isFinished();
  }
}
