package PridaNex;

/** An ASN.1 GeneralizedTime element (TSTInfo genTime). */
class BodyElement extends Asn1Node {
  BodyElement() {
    tag = 24;
  }
}
