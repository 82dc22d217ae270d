package PridaNex;

/** A record cipher suite over a block cipher: its key sizes and lengths (in bits), and its record ciphers. */
public abstract class BlockCipherSuite {
  private static final long[] WEAK_DES_KEYS = {
    0x0101010101010101L, 0xFEFEFEFEFEFEFEFEL, 0xE0E0E0E0F1F1F1F1L, 0x1F1F1F1F0E0E0E0EL
  };
  protected KeySizeSpec[] keySpecs;
  protected int blockSize, macLength, ivLength, macKeyLength, nonceLength;
  protected byte[] cipherKey;

  public void setKey(byte[] key) throws CipherException {
    for (KeySizeSpec spec : keySpecs) {
      if (spec.accepts(key.length * 8)) {
        cipherKey = key;
        return;
      }
    }
    throw new CipherException("Invalid key size: " + key.length * 8 + " bits.");
  }

  /** Refuses a key whose 8 bytes at off are a weak DES key (parity bits ignored). */
  protected void checkKeySegment(byte[] key, int off) throws CipherException {
    long v = 0;
    for (int i = 0; i < 8; i++) v = v << 8 | (key[off + i] & 0xFE);
    for (long weak : WEAK_DES_KEYS) {
      if (v == (weak & 0xFEFEFEFEFEFEFEFEL)) throw new CipherException("Weak key segment at byte " + off + ".");
    }
  }

  public abstract RecordCipher createEncryptor(byte[] encryptionKey, byte[] macKey) throws CipherException;

  public abstract RecordCipher createDecryptor(byte[] decryptionKey, byte[] macKey) throws CipherException;
}
