package PridaNex;

/** A PKCS#12 PFX (RFC 7292 §4): its authSafe ContentInfo (the MAC is not checked). */
class Pfx {
  Pkcs7Info authSafe = new Pkcs7Info();

  void decode(byte[] data) {
    authSafe.decode(DerCodec.encode(new AsnReader(data).read(org.bouncycastle.asn1.pkcs.Pfx::getInstance).getAuthSafe()));
  }
}
