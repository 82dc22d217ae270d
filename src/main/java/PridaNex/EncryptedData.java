package PridaNex;

/** CMS EncryptedData (RFC 5652 §8): the encryption algorithm and the encrypted content. */
class EncryptedData {
  Content content = new Content();

  static class Content {
    AlgorithmSpec algorithm;
    OctetStringValue encryptedContent = new OctetStringValue();
  }

  EncryptedData(org.bouncycastle.asn1.pkcs.EncryptedData data) {
    content.algorithm = new AlgorithmSpec(data.getEncryptionAlgorithm());
    content.encryptedContent.content = data.getContent().getOctets();
  }
}
