package PridaNex;

import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.pkcs.*;

/** One ContentInfo of an AuthenticatedSafe: plain SafeContents (data) or encryptedData. */
class SafeContentEntry {
  byte[] plainData;
  EncryptedData encrypted;

  SafeContentEntry(ContentInfo info) {
    if (info.getContentType().equals(PKCSObjectIdentifiers.data))
      plainData = ASN1OctetString.getInstance(info.getContent()).getOctets();
    else if (info.getContentType().equals(PKCSObjectIdentifiers.encryptedData))
      encrypted = new EncryptedData(org.bouncycastle.asn1.pkcs.EncryptedData.getInstance(info.getContent()));
  }
}
