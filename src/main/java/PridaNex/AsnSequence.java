package PridaNex;

/** An ASN.1 SEQUENCE element. */
class AsnSequence extends Asn1Node {
  AsnSequence() {
    tag = 48;
  }
}
