package PridaNex;

import java.util.Vector;
import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.pkcs.*;

/** A PKCS#12 SafeBag (RFC 7292 §4.2): a CertBag, a shrouded key bag (DefaultPlaceholder) or another bag, and attributes. */
class SafeBag {
  Value bagValue = new Value();
  Attributes bagAttributes = new Attributes();

  static class Value {
    PlaceholderBase inner;
  }

  static class Attributes {
    Vector elements = new Vector();
  }

  SafeBag(org.bouncycastle.asn1.pkcs.SafeBag bag) {
    if (bag.getBagId().equals(PKCSObjectIdentifiers.certBag))
      bagValue.inner = new CertBag(org.bouncycastle.asn1.pkcs.CertBag.getInstance(bag.getBagValue()));
    else if (bag.getBagId().equals(PKCSObjectIdentifiers.pkcs8ShroudedKeyBag))
      bagValue.inner = new DefaultPlaceholder();
    else
      bagValue.inner = new PlaceholderBase();
    bagValue.inner.encoded = DerCodec.encode(bag.getBagValue());
    if (bag.getBagAttributes() != null) {
      for (ASN1Encodable attr : bag.getBagAttributes())
        bagAttributes.elements.add(new BagAttribute(Attribute.getInstance(attr)));
    }
  }
}
