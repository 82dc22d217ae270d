package PridaNex;

import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.Arrays;
import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;

/** Record decryptor: decrypts a CbcEncryptor record, checks its padding and MAC, and gives the data back. */
public class CbcDecryptor extends RecordCipher {
  /** nonceLength: CBC records carry no implicit nonce. */
  public CbcDecryptor(byte[] key, byte[] macKey, int macKeyLength, int nonceLength, int ivLength) throws CipherException {
    super(key, macKey, macKeyLength, ivLength);
  }

  @Override
  public byte[] process(byte[] record) throws CipherException {
    int bl = cipher.getBlockSize();
    if (record.length < ivBytes + bl || (record.length - ivBytes) % bl != 0) throw new CipherException("Bad record length.");
    byte[] plain;
    try {
      cipher.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(record, 0, ivBytes));
      plain = cipher.doFinal(record, ivBytes, record.length - ivBytes);
    } catch (GeneralSecurityException e) {
      throw new CipherException(e);
    }
    int padLen = (plain[plain.length - 1] & 0xFF) + 1;
    int len = plain.length - padLen - mac.getMacLength();
    boolean ok = len >= 0;
    for (int i = plain.length - padLen; ok && i < plain.length; i++) ok = plain[i] == plain[plain.length - 1];
    if (!ok || !MessageDigest.isEqual(macOf(plain, len), Arrays.copyOfRange(plain, len, len + mac.getMacLength()))) {
      throw new CipherException("Bad record MAC.");
    }
    return Arrays.copyOf(plain, len);
  }
}
