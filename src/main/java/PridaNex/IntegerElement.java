package PridaNex;

/** An ASN.1 INTEGER element. */
class IntegerElement extends Asn1Node {
  IntegerElement() {
    tag = 2;
  }
}
