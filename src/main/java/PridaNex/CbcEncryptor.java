package PridaNex;

import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Arrays;
import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;

/** Record encryptor: data, MAC and TLS padding encrypted in CBC mode behind a fresh random IV. */
public class CbcEncryptor extends RecordCipher {
  private final SecureRandom random = new SecureRandom();

  /** nonceLength: CBC records carry no implicit nonce. */
  public CbcEncryptor(byte[] key, byte[] macKey, int macKeyLength, int nonceLength, int ivLength) throws CipherException {
    super(key, macKey, macKeyLength, ivLength);
  }

  @Override
  public byte[] process(byte[] data) throws CipherException {
    byte[] m = macOf(data, data.length);
    int bl = cipher.getBlockSize();
    int padLen = bl - (data.length + m.length) % bl;
    byte[] plain = Arrays.copyOf(data, data.length + m.length + padLen);
    System.arraycopy(m, 0, plain, data.length, m.length);
    Arrays.fill(plain, data.length + m.length, plain.length, (byte) (padLen - 1));
    byte[] out = new byte[ivBytes + plain.length];
    random.nextBytes(out);
    try {
      cipher.init(Cipher.ENCRYPT_MODE, key, new IvParameterSpec(out, 0, ivBytes));
      cipher.doFinal(plain, 0, plain.length, out, ivBytes);
    } catch (GeneralSecurityException e) {
      throw new CipherException(e);
    }
    return out;
  }
}
