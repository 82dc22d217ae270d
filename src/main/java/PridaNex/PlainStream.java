package PridaNex;

import java.io.IOException;
import java.io.InputStream;
import org.xerial.snappy.Snappy;

/** One raw (unframed) Snappy block: a varint length preamble, then the data; snappy-java decodes it. */
class PlainStream {
  private final InputStream source;
  private byte[] block;

  PlainStream(InputStream source) {
    this.source = source;
  }

  void readHeader() throws IOException {
    block = source.readAllBytes();
  }

  int getLength() throws IOException {
    return Snappy.uncompressedLength(block);
  }

  /** Decodes the whole block into buf; returns the decoded length. */
  int read(byte[] buf) throws IOException {
    return Snappy.uncompress(block, 0, block.length, buf, 0);
  }
}
