package PridaNex;

/** The DER reader under the name the PKCS#12 code uses. */
class Asn1Input extends AsnReader {
  Asn1Input(byte[] data) {
    super(data);
  }
}
