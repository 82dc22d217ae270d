package PridaNex;

import java.security.GeneralSecurityException;
import javax.crypto.Cipher;

/** One running cipher (plain or AEAD) fixed to a direction; each call passes more data through it. */
public class CipherEngine {
  private final Cipher cipher;

  public CipherEngine(Cipher cipher) {
    this.cipher = cipher;
  }

  /** Passes len bytes of b from off through the cipher; last finishes it (and seals or checks an AEAD tag). */
  public byte[] process(byte[] b, int off, int len, boolean last) throws GeneralSecurityException {
    byte[] out = last ? cipher.doFinal(b, off, len) : cipher.update(b, off, len);
    return out == null ? ByteConstants.EMPTY : out;
  }
}
