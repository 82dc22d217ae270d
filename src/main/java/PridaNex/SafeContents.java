package PridaNex;

import java.util.Vector;
import org.bouncycastle.asn1.*;

/** PKCS#12 SafeContents (RFC 7292 §4.2): a sequence of SafeBags. */
class SafeContents extends Vector<SafeBag> {
  void decode(byte[] data) {
    new AsnReader(data).read(o -> {
      for (ASN1Encodable bag : ASN1Sequence.getInstance(o))
        add(new SafeBag(org.bouncycastle.asn1.pkcs.SafeBag.getInstance(bag)));
      return this;
    });
  }
}
