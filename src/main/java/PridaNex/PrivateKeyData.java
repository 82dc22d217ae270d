package PridaNex;

import org.bouncycastle.asn1.*;
import org.bouncycastle.asn1.pkcs.PrivateKeyInfo;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;

/** A PKCS#8 / RFC 5958 PrivateKeyInfo: version, algorithm, private key octets, optional [1] public key (kept encoded). */
class PrivateKeyData {
  Version version = new Version();
  Algorithm algorithm = new Algorithm();
  OctetStringValue privateKey = new OctetStringValue();
  byte[] publicKey;

  static class Version {
    int value;
  }

  static class Algorithm {
    ObjectId oid = new ObjectId();
    ASN1Encodable parameters;
  }

  void decode(byte[] data) {
    new AsnReader(data).read(o -> {
      PrivateKeyInfo info = PrivateKeyInfo.getInstance(o);
      version.value = info.getVersion().intValueExact();
      algorithm.oid.dottedForm = info.getPrivateKeyAlgorithm().getAlgorithm().getId();
      algorithm.parameters = info.getPrivateKeyAlgorithm().getParameters();
      privateKey.content = info.getPrivateKey().getOctets();
      publicKey = info.hasPublicKey() ? DerCodec.encode(new DERTaggedObject(false, 1, info.getPublicKeyData())) : null;
      return info;
    });
  }

  byte[] encode() {
    ASN1EncodableVector v = new ASN1EncodableVector();
    v.add(new ASN1Integer(version.value));
    v.add(new AlgorithmIdentifier(new ASN1ObjectIdentifier(algorithm.oid.dottedForm), algorithm.parameters));
    v.add(new DEROctetString(privateKey.content));
    if (publicKey != null)
      v.add(new AsnReader(publicKey).read(o -> (ASN1Encodable)o));
    return DerCodec.encode(new DERSequence(v));
  }
}
