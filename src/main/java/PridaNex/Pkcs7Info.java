package PridaNex;

import org.bouncycastle.asn1.*;
import org.bouncycastle.asn1.pkcs.*;

/** A CMS ContentInfo (RFC 5652 §3); data and signed-data contents are decoded, signed data is encoded. */
class Pkcs7Info {
  ContentType contentType = new ContentType();
  ContentInfoData content = new ContentInfoData();

  void decode(byte[] data) {
    new AsnReader(data).read(o -> {
      ContentInfo info = ContentInfo.getInstance(o);
      contentType.oid = info.getContentType().getId();
      if (info.getContentType().equals(PKCSObjectIdentifiers.data)) {
        EncapsulatedOctets octets = new EncapsulatedOctets();
        octets.content = ASN1OctetString.getInstance(info.getContent()).getOctets();
        content.value = octets;
      } else if (info.getContentType().equals(PKCSObjectIdentifiers.signedData)) {
        SignedDataValue signed = new SignedDataValue();
        signed.decode(SignedData.getInstance(info.getContent()));
        content.value = signed;
      }
      return info;
    });
  }

  // The DER of this ContentInfo holding signed data (a P7B), certificates in the order added.
  byte[] encode() {
    return DerCodec.encode(new ContentInfo(new ASN1ObjectIdentifier(contentType.oid), ((SignedDataValue)content.value).toAsn1()));
  }
}
