package PridaNex;

import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HexFormat;
import java.util.Locale;
import java.util.TimeZone;
import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import org.bouncycastle.crypto.generators.HKDFBytesGenerator;
import org.bouncycastle.crypto.params.HKDFParameters;
import org.bouncycastle.crypto.util.DigestFactory;
import org.bouncycastle.jcajce.spec.AEADParameterSpec;
import org.bouncycastle.jce.provider.BouncyCastleProvider;

/**
 * Values of the OpenPGP structures: text, time and hex forms, and the algorithms by OpenPGP ID
 * (RFC 9580 §9.3 symmetric, §9.6 AEAD), handed on to javax.crypto with the BouncyCastle provider.
 * Hash IDs here: 1 MD5, 2 SHA-1, 3 SHA-256.
 */
public class ValueCodec {
  private static final BouncyCastleProvider PROVIDER = new BouncyCastleProvider();
  private static final SecureRandom RANDOM = new SecureRandom();
  private static final String[] CIPHERS = {null, null, "DESede", "CAST5", "Blowfish", null, null,
    "AES", "AES", "AES", "Twofish", "Camellia", "Camellia", "Camellia"};
  private static final int[] KEY_BITS = {0, 0, 192, 128, 128, 0, 0, 128, 192, 256, 256, 128, 192, 256};
  private static final String[] AEADS = {null, "EAX", "OCB", "GCM"};
  private static final int[] NONCE_LENGTHS = {0, 16, 15, 12};
  private static final String[] HASHES = {null, "MD5", "SHA-1", "SHA-256"};

  public static void decodeString(BitOutput out, byte[] b, int off, int len) {
    out.write(b, off, len);
  }

  /** The time of a time value that holds none: the epoch. */
  public static long defaultTime() {
    return 0L;
  }

  public static void appendTime(long time, String format, BitOutput out) {
    SimpleDateFormat f = new SimpleDateFormat(format, Locale.US);
    f.setTimeZone(TimeZone.getTimeZone("UTC"));
    out.appendString(f.format(new Date(time)));
  }

  public static void appendHex(byte[] b, int len, BitOutput out) {
    out.appendString(HexFormat.of().withUpperCase().formatHex(b, 0, len));
  }

  public static String cipherName(int sym) {
    return CIPHERS[sym] + "-" + KEY_BITS[sym];
  }

  public static String aeadName(int aead) {
    return AEADS[aead];
  }

  /** IDs 2-4 are 64-bit block ciphers, 7-13 128-bit ones. */
  public static int blockBits(int sym) {
    return sym < 7 ? 64 : 128;
  }

  public static int keyBits(int sym) {
    return KEY_BITS[sym];
  }

  /** EAX, OCB and GCM all use 16-byte tags here (RFC 9580 §9.6). */
  public static int tagLength(int aead) {
    return 16;
  }

  public static int nonceLength(int aead) {
    return NONCE_LENGTHS[aead];
  }

  /** A block cipher in mode 1 (CBC) or 4 (CFB), padding 1 (none) or 2 (PKCS#5). */
  public static CipherEngine createCipher(int sym, byte[] key, byte[] iv, boolean decrypt, int mode,
      int padding) throws DecodeException {
    try {
      Cipher c = Cipher.getInstance(CIPHERS[sym] + (mode == 1 ? "/CBC/" : "/CFB/")
          + (padding == 2 ? "PKCS5Padding" : "NoPadding"), PROVIDER);
      c.init(decrypt ? Cipher.DECRYPT_MODE : Cipher.ENCRYPT_MODE, new SecretKeySpec(key, CIPHERS[sym]),
          new IvParameterSpec(iv));
      return new CipherEngine(c);
    } catch (Exception e) {
      throw new DecodeException(e);
    }
  }

  public static CipherEngine createAeadCipher(int sym, int aead, byte[] key, byte[] nonce, byte[] ad,
      int tagLength, boolean decrypt) throws DecodeException {
    try {
      Cipher c = Cipher.getInstance(CIPHERS[sym] + "/" + AEADS[aead] + "/NoPadding", PROVIDER);
      c.init(decrypt ? Cipher.DECRYPT_MODE : Cipher.ENCRYPT_MODE, new SecretKeySpec(key, CIPHERS[sym]),
          new AEADParameterSpec(nonce, tagLength * 8, ad));
      return new CipherEngine(c);
    } catch (Exception e) {
      throw new DecodeException(e);
    }
  }

  public static MessageDigest createHash(int hash) throws DecodeException {
    try {
      return MessageDigest.getInstance(HASHES[hash]);
    } catch (Exception e) {
      throw new DecodeException(e);
    }
  }

  /** HKDF (RFC 5869) over the hash with ID hash. */
  public static byte[] hkdf(int hash, byte[] info, byte[] salt, byte[] ikm, int len) {
    HKDFBytesGenerator g = new HKDFBytesGenerator(hash == 3 ? DigestFactory.createSHA256()
        : hash == 2 ? DigestFactory.createSHA1() : DigestFactory.createMD5());
    g.init(new HKDFParameters(ikm, salt, info));
    byte[] out = new byte[len];
    g.generateBytes(out, 0, len);
    return out;
  }

  public static void randomBytes(BitOutput out, int n) {
    byte[] b = new byte[n];
    RANDOM.nextBytes(b);
    out.write(b);
  }
}
