package PridaNex;

import java.util.Vector;
import org.bouncycastle.asn1.*;
import org.bouncycastle.asn1.pkcs.SignedData;

/** PKCS#7 SignedData (RFC 2315 §9.1) as a certs-only P7B holds it: the content info and the certificates. */
class SignedDataValue {
  Pkcs7Info contentInfo = new Pkcs7Info();
  Certificates certificates = new Certificates();

  static class Certificates extends Vector<CertificateValue> {
    int count() {
      return size();
    }
  }

  void decode(SignedData signed) {
    contentInfo.contentType.oid = signed.getContentInfo().getContentType().getId();
    contentInfo.content.setPresent(signed.getContentInfo().getContent() != null);
    for (int i = 0; signed.getCertificates() != null && i < signed.getCertificates().size(); i++) {
      ASN1Encodable cert = signed.getCertificates().getObjectAt(i);
      if (cert instanceof ASN1Sequence) { // other choices are attribute certificates
        CertificateValue value = new CertificateValue();
        value.decode(DerCodec.encode(cert));
        certificates.add(value);
      }
    }
  }

  // Certs-only SignedData: no digest algorithms, no content, no signers; the content type only if present.
  ASN1Encodable toAsn1() {
    ASN1EncodableVector certs = new ASN1EncodableVector();
    for (CertificateValue cert : certificates)
      certs.add(new AsnReader(cert.value.content).read(o -> (ASN1Encodable)o));
    ASN1EncodableVector type = new ASN1EncodableVector();
    if (contentInfo.contentType.present)
      type.add(new ASN1ObjectIdentifier(contentInfo.contentType.oid));
    return new DLSequence(new ASN1Encodable[] {new ASN1Integer(1), new DERSet(), new DLSequence(type),
      new DLTaggedObject(false, 0, new DLSet(certs)), new DERSet()});
  }
}
