package PridaNex;

import java.nio.ByteBuffer;
import java.security.GeneralSecurityException;
import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Protects records with AES in CBC mode and an HMAC over the record sequence number and data
 * (MAC-then-encrypt with an explicit IV, RFC 5246 6.2.3.2). Lengths are in bits; the MAC key length names the
 * HMAC (160 = SHA-1, 256 = SHA-256, 384, 512).
 */
public abstract class RecordCipher {
  protected final Cipher cipher;
  protected final SecretKeySpec key;
  protected final Mac mac;
  protected final int ivBytes;
  private long sequence;

  RecordCipher(byte[] key, byte[] macKey, int macKeyLength, int ivLength) throws CipherException {
    try {
      String macName = macKeyLength == 160 ? "HmacSHA1" : "HmacSHA" + macKeyLength;
      this.key = new SecretKeySpec(key, "AES");
      cipher = Cipher.getInstance("AES/CBC/NoPadding");
      mac = Mac.getInstance(macName);
      mac.init(new SecretKeySpec(macKey, macName));
    } catch (GeneralSecurityException e) {
      throw new CipherException(e);
    }
    ivBytes = ivLength / 8;
  }

  /** The MAC of the next record's data. */
  protected byte[] macOf(byte[] data, int len) {
    mac.update(ByteBuffer.allocate(8).putLong(sequence++).array());
    mac.update(data, 0, len);
    return mac.doFinal();
  }

  /** Protects (encryptor) or opens (decryptor) one record. */
  public abstract byte[] process(byte[] record) throws CipherException;
}
