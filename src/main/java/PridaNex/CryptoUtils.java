package PridaNex;

import java.io.IOException;
import java.nio.file.*;
import java.security.*;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Map;
import org.bouncycastle.asn1.pkcs.PrivateKeyInfo;
import org.bouncycastle.crypto.PBEParametersGenerator;
import org.bouncycastle.crypto.generators.PKCS5S2ParametersGenerator;
import org.bouncycastle.crypto.params.KeyParameter;
import org.bouncycastle.jcajce.provider.util.DigestFactory;

/** Static crypto helpers: key import, PBES2, digests, PEM and files, name normalizing. */
class CryptoUtils {
  private static final Map<String, String> KEY_TYPES = Map.of("1.2.840.113549.1.1.1", "RSA", "1.2.840.10040.4.1", "DSA",
    "1.2.840.10045.2.1", "EC", "1.3.101.112", "Ed25519", "1.3.101.113", "Ed448", "1.3.101.110", "X25519", "1.3.101.111", "X448");

  // Imports a PEM PKCS#8 private key with the JDK KeyFactory for its algorithm.
  static void importKey(KeyMaterial target, String pem) {
    byte[] der = toDer(ByteUtils.stringToBytes(pem));
    try {
      String oid = PrivateKeyInfo.getInstance(der).getPrivateKeyAlgorithm().getAlgorithm().getId();
      target.key = KeyFactory.getInstance(KEY_TYPES.getOrDefault(oid, oid)).generatePrivate(new PKCS8EncodedKeySpec(der));
    } catch (Exception e) {
      throw new DecodeException(e, 500, "Private key could not be imported.");
    }
  }

  // PBES2 (RFC 8018 §6.2): PBKDF2 with prf ("hmacsha256"), then cipher ("AES-256-CBC", "DES-EDE3-CBC") with PKCS#5 padding.
  static byte[] pbes2Decrypt(byte[] data, String password, String cipher, byte[] salt, boolean encrypt, String prf, int iterations, byte[] iv) {
    PKCS5S2ParametersGenerator kdf = new PKCS5S2ParametersGenerator(DigestFactory.getDigest(prf.substring(4).toUpperCase()));
    kdf.init(PBEParametersGenerator.PKCS5PasswordToUTF8Bytes(password.toCharArray()), salt, iterations);
    boolean aes = cipher.startsWith("AES-");
    byte[] key = ((KeyParameter)kdf.generateDerivedParameters(aes ? Integer.parseInt(cipher.substring(4, 7)) : 192)).getKey();
    try {
      CipherEngine engine = new CipherEngine();
      engine.init(aes ? "aes" : "tripledes", key, iv, !encrypt, 1, 2);
      return engine.process(data, 0, data.length, true);
    } catch (Exception e) {
      throw new DecodeException(e, 271, "Cannot open certificate store: The specified password is not correct.");
    }
  }

  static byte[] readFile(String path) throws IOException { return Files.readAllBytes(Path.of(path)); }

  // A distinguished name without blanks around its separators.
  static String normalizeName(String name) { return name.replaceAll("\\s*([,;=+])\\s*", "$1").trim(); }

  // The DER inside PEM text; other data as it is.
  static byte[] toDer(byte[] data) {
    String text = ByteUtils.bytesToString(data);
    int begin = text.indexOf("-----BEGIN ");
    if (begin < 0)
      return data;
    int start = text.indexOf("-----", begin + 11) + 5;
    int end = text.indexOf("-----END ", start);
    if (start < 5 || end < 0)
      throw new DecodeException(271, "Incomplete PEM data.");
    return ByteUtils.decodeBase64(text.substring(start, end));
  }

  // Hex digest; "SHA1", "SHA256" mean SHA-1, SHA-256.
  static String digest(String algorithm, byte[] data) {
    try {
      byte[] hash = MessageDigest.getInstance(algorithm.replaceFirst("^SHA(\\d)", "SHA-$1")).digest(data);
      return ByteUtils.toHex(hash, 0, hash.length);
    } catch (Exception e) {
      throw new DecodeException(e);
    }
  }
}
