package PridaNex;

import java.security.GeneralSecurityException;
import java.util.Arrays;
import javax.crypto.Cipher;
import javax.crypto.spec.*;

/** A JDK cipher by name: aes, tripledes, rc2 (mode 1 = CBC; padding 2 = PKCS#5, else none) or rc4. */
public class CipherEngine {
  private Cipher cipher;

  CipherEngine() {
  }

  /** One running cipher (plain or AEAD) already fixed to a direction. */
  public CipherEngine(Cipher cipher) {
    this.cipher = cipher;
  }

  void init(String algorithm, byte[] key, byte[] iv, boolean decrypt, int mode, int padding) throws GeneralSecurityException {
    int op = decrypt ? Cipher.DECRYPT_MODE : Cipher.ENCRYPT_MODE;
    String name = algorithm.equals("aes") ? "AES" : algorithm.equals("tripledes") ? "DESede" : algorithm.equals("rc2") ? "RC2" : "ARCFOUR";
    if (name.equals("ARCFOUR")) {
      cipher = Cipher.getInstance(name);
      cipher.init(op, new SecretKeySpec(key, name));
      return;
    }
    if (mode != 1)
      throw new GeneralSecurityException("Unsupported cipher mode " + mode);
    if (key.length == 16 && name.equals("DESede")) { // two-key triple DES: K1 K2 K1
      key = Arrays.copyOf(key, 24);
      System.arraycopy(key, 0, key, 16, 8);
    }
    cipher = Cipher.getInstance(name + "/CBC/" + (padding == 2 ? "PKCS5Padding" : "NoPadding"));
    cipher.init(op, new SecretKeySpec(key, name), name.equals("RC2") ? new RC2ParameterSpec(key.length * 8, iv) : new IvParameterSpec(iv));
  }

  /** Passes len bytes from off through the cipher; last finishes it (and seals or checks an AEAD tag). */
  public byte[] process(byte[] data, int off, int len, boolean last) throws GeneralSecurityException {
    byte[] out = last ? cipher.doFinal(data, off, len) : cipher.update(data, off, len);
    return out == null ? ByteConstants.EMPTY : out;
  }
}
