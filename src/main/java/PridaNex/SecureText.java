package PridaNex;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Base64;
import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;

/** Keeps secret text encrypted in memory: AES-GCM under a key made for this process, marked by a prefix. */
class SecureText {
  private static final String PREFIX = "ENC:";
  private static final SecureRandom RANDOM = new SecureRandom();
  private static SecretKey key;

  static boolean isEncrypted(String s) {
    return s != null && s.startsWith(PREFIX);
  }

  static String encrypt(String s) {
    try {
      byte[] iv = new byte[12];
      RANDOM.nextBytes(iv);
      Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
      cipher.init(Cipher.ENCRYPT_MODE, key(), new GCMParameterSpec(128, iv));
      byte[] sealed = cipher.doFinal(s.getBytes(StandardCharsets.UTF_8));
      byte[] all = new byte[iv.length + sealed.length];
      System.arraycopy(iv, 0, all, 0, iv.length);
      System.arraycopy(sealed, 0, all, iv.length, sealed.length);
      return PREFIX + Base64.getEncoder().encodeToString(all);
    } catch (Exception e) {
      throw new DecodeException(e);
    }
  }

  static String decrypt(String s) {
    try {
      byte[] all = Base64.getDecoder().decode(s.substring(PREFIX.length()));
      Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
      cipher.init(Cipher.DECRYPT_MODE, key(), new GCMParameterSpec(128, all, 0, 12));
      return new String(cipher.doFinal(all, 12, all.length - 12), StandardCharsets.UTF_8);
    } catch (Exception e) {
      throw new DecodeException(e);
    }
  }

  private static synchronized SecretKey key() throws Exception {
    if (key == null) {
      KeyGenerator generator = KeyGenerator.getInstance("AES");
      generator.init(256);
      key = generator.generateKey();
    }
    return key;
  }
}
