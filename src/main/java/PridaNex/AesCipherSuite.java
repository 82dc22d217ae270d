/*
 * Sets fixed bit sizes for the block, MAC, MAC key and IV of a block cipher suite, and builds CBC
 * record encryptors and decryptors that take those lengths along with the keys.
 */
package PridaNex;

public class AesCipherSuite extends BlockCipherSuite {
  public AesCipherSuite() {
    keySpecs = new KeySizeSpec[] {
      new KeySizeSpec(128, 192, 64)
    };
    blockSize = 128;
    macLength = 64;
    macKeyLength = 160;
    ivLength = 128;
  }

  @Override
  public RecordCipher createEncryptor(byte[] encryptionKey, byte[] macKey) throws CipherException {
    return new CbcEncryptor(encryptionKey, macKey, macKeyLength, nonceLength, ivLength);
  }

  @Override
  public RecordCipher createDecryptor(byte[] decryptionKey, byte[] macKey) throws CipherException {
    return new CbcDecryptor(decryptionKey, macKey, macKeyLength, nonceLength, ivLength);
  }

  @Override
  public void setKey(byte[] key) throws CipherException {
    super.setKey(key);
    // After super.setKey, each 8-byte segment of cipherKey is checked: offsets 0 and 8 always, and
    // offset 16 only for a 24-byte key, so a 16-byte key gets two checks.
    checkKeySegment(cipherKey, 0);
    checkKeySegment(cipherKey, 8);
    if (cipherKey.length == 24) checkKeySegment(cipherKey, 16);
  }
}
