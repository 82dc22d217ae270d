package PridaNex;

/** A pull source of bytes: read fills buf with up to max bytes and returns how many; 0 or less at the end. */
interface ByteSource {
  int read(byte[] buf, int max);
}
