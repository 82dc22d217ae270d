package PridaNex;

/** An ASN.1 value kept as its DER encoding. */
class PlaceholderBase {
  byte[] encoded;

  byte[] encode() {
    return encoded;
  }
}
