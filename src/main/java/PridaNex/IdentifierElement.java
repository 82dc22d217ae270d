package PridaNex;

/** An ASN.1 OBJECT IDENTIFIER element. */
class IdentifierElement extends Asn1Node {
  IdentifierElement() {
    tag = 6;
  }
}
