package PridaNex;

import java.security.*;

/** Hashes key material: SHA-256 when strong, else SHA-1. */
public class KeyHasher {
  public static byte[] hash(byte[] data, boolean strong) {
    try {
      return MessageDigest.getInstance(strong ? "SHA-256" : "SHA-1").digest(data);
    } catch (NoSuchAlgorithmException e) {
      throw new DecodeException(e);
    }
  }
}
