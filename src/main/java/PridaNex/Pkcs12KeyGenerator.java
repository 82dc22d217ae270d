package PridaNex;

import java.nio.charset.StandardCharsets;
import org.bouncycastle.crypto.generators.PKCS12ParametersGenerator;
import org.bouncycastle.crypto.params.*;
import org.bouncycastle.jcajce.provider.util.DigestFactory;

/** The PKCS#12 key derivation (RFC 7292 appendix B) of keys (ID 1), IVs (ID 2) and MAC keys (ID 3), on BouncyCastle. */
class Pkcs12KeyGenerator {
  private byte[] salt;
  private String hash;
  private byte[] password;

  void setSalt(byte[] salt) { this.salt = salt; }
  void setHash(String hash) { this.hash = hash; }
  // A BMPString with its two-byte null terminator (B.1).
  void setPassword(String password) { this.password = (password + "\0").getBytes(StandardCharsets.UTF_16BE); }

  byte[] deriveKey(int iterations, int length) {
    return ((KeyParameter)generator(iterations).generateDerivedParameters(length * 8)).getKey();
  }

  byte[] deriveIv(int iterations, int length) {
    return ((ParametersWithIV)generator(iterations).generateDerivedParameters(8, length * 8)).getIV();
  }

  byte[] deriveMacKey(int iterations, int length) {
    return ((KeyParameter)generator(iterations).generateDerivedMacParameters(length * 8)).getKey();
  }

  private PKCS12ParametersGenerator generator(int iterations) {
    PKCS12ParametersGenerator generator = new PKCS12ParametersGenerator(DigestFactory.getDigest(hash));
    generator.init(password, salt, iterations);
    return generator;
  }
}
