package PridaNex;

import java.util.*;
import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.pkcs.Attribute;

/** A PKCS#12 bag attribute (friendlyName, localKeyId ...): its type and its values as DER elements. */
class BagAttribute {
  ObjectId attrType = new ObjectId();
  List<Asn1Node> attrValues = new ArrayList<>();

  BagAttribute(Attribute attr) {
    attrType.dottedForm = attr.getAttrType().getId();
    for (ASN1Encodable value : attr.getAttrValues()) {
      Asn1Node node = new Asn1Node();
      node.decodeAt(DerCodec.encode(value), 0);
      attrValues.add(node);
    }
  }
}
