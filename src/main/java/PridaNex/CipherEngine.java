package PridaNex;

import java.security.GeneralSecurityException;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.RC2ParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/** A JDK cipher chosen by name (aes, tripledes, rc2: mode 1 = CBC, padding 2 = PKCS#5 else none; rc4). */
class CipherEngine {
  private Cipher cipher;

  void init(String algorithm, byte[] key, byte[] iv, boolean decrypt, int mode, int padding) throws GeneralSecurityException {
    int op = decrypt ? Cipher.DECRYPT_MODE : Cipher.ENCRYPT_MODE;
    if (algorithm.equals("rc4")) {
      cipher = Cipher.getInstance("ARCFOUR");
      cipher.init(op, new SecretKeySpec(key, "ARCFOUR"));
      return;
    }
    String name = algorithm.equals("aes") ? "AES" : algorithm.equals("tripledes") ? "DESede" : "RC2";
    if (mode != 1)
      throw new NoSuchAlgorithmException("Unsupported cipher mode " + mode);
    if (name.equals("DESede") && key.length == 16) { // two-key triple DES: K1 K2 K1
      key = Arrays.copyOf(key, 24);
      System.arraycopy(key, 0, key, 16, 8);
    }
    cipher = Cipher.getInstance(name + "/CBC/" + (padding == 2 ? "PKCS5Padding" : "NoPadding"));
    cipher.init(op, new SecretKeySpec(key, name), name.equals("RC2") ? new RC2ParameterSpec(key.length * 8, iv) : new IvParameterSpec(iv));
  }

  byte[] process(byte[] data, int off, int len, boolean last) throws GeneralSecurityException {
    return last ? cipher.doFinal(data, off, len) : cipher.update(data, off, len);
  }
}
