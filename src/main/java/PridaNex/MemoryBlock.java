package PridaNex;

/** A block of memory addressed by byte offset; its slots are unsigned 32-bit big-endian words. */
class MemoryBlock {
  private final byte[] data;

  MemoryBlock(int size) {
    data = new byte[size];
  }

  long readLong(int off) {
    return ((data[off] & 0xFFL) << 24) | ((data[off + 1] & 0xFFL) << 16) | ((data[off + 2] & 0xFFL) << 8) | (data[off + 3] & 0xFFL);
  }

  void writeLong(int off, long value) {
    for (int i = 0; i < 4; i++) {
      data[off + i] = (byte)(value >>> (24 - 8 * i));
    }
  }
}
