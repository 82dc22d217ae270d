package PridaNex;

import org.bouncycastle.asn1.pkcs.EncryptedPrivateKeyInfo;

/** A PKCS#8 EncryptedPrivateKeyInfo (RFC 5208 §6): algorithm and encrypted key. */
class EncryptedKeyData {
  byte[] encryptedData;
  AlgorithmSpec algorithm;

  void decode(Asn1Input in) {
    in.read(o -> {
      EncryptedPrivateKeyInfo info = EncryptedPrivateKeyInfo.getInstance(o);
      encryptedData = info.getEncryptedData();
      algorithm = new AlgorithmSpec(info.getEncryptionAlgorithm());
      return info;
    });
  }
}
