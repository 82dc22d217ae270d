package PridaNex;

import java.util.Vector;
import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.DERSet;
import org.bouncycastle.asn1.DLSequence;
import org.bouncycastle.asn1.DLSet;
import org.bouncycastle.asn1.DLTaggedObject;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.pkcs.SignedData;

/** CMS SignedData (RFC 5652 §5.1) as a certs-only P7B holds it: the encapsulated content info and the certificates. */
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
    if (signed.getCertificates() == null)
      return;
    for (ASN1Encodable cert : signed.getCertificates()) {
      if (cert instanceof ASN1Sequence) { // other choices are attribute certificates
        CertificateValue value = new CertificateValue();
        value.decode(DerCodec.encode(cert));
        certificates.add(value);
      }
    }
  }

  // SignedData with no digest algorithms and no signers; fields not present are left out.
  ASN1Encodable toAsn1() {
    ASN1EncodableVector encap = new ASN1EncodableVector();
    if (contentInfo.contentType.present)
      encap.add(new ASN1ObjectIdentifier(contentInfo.contentType.oid));
    if (contentInfo.content.present && contentInfo.content.value instanceof OctetStringValue)
      encap.add(new DLTaggedObject(true, 0, new DEROctetString(((OctetStringValue)contentInfo.content.value).content)));
    ASN1EncodableVector certs = new ASN1EncodableVector();
    for (CertificateValue cert : certificates)
      certs.add(new AsnReader(cert.value.content).read(o -> (ASN1Encodable)o));
    ASN1EncodableVector v = new ASN1EncodableVector();
    v.add(new ASN1Integer(1));
    v.add(new DERSet());
    v.add(new DLSequence(encap));
    v.add(new DLTaggedObject(false, 0, new DLSet(certs)));
    v.add(new DERSet());
    return new DLSequence(v);
  }
}
