package PridaNex;

import org.bouncycastle.asn1.ASN1OctetString;

/** A PKCS#12 CertBag (RFC 7292 §4.2.3): certificate type and the certificate octets. */
class CertBag extends PlaceholderBase {
  ObjectId certId = new ObjectId();
  Value certValue = new Value();

  static class Value {
    OctetStringValue inner = new CertValueOctets();
  }

  CertBag(org.bouncycastle.asn1.pkcs.CertBag bag) {
    certId.dottedForm = bag.getCertId().getId();
    certValue.inner.content = ASN1OctetString.getInstance(bag.getCertValue()).getOctets();
  }
}
