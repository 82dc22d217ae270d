package PridaNex;

import java.util.zip.CRC32C;

/** CRC-32C (Castagnoli) checksum, as the Snappy framing format uses; the JDK's CRC32C does the work. */
class ChecksumCalculator {
  private final CRC32C crc = new CRC32C();

  void update(byte[] b, int off, int len) {
    crc.update(b, off, len);
  }

  long getChecksum() {
    return crc.getValue();
  }
}
