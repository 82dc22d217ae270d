package PridaNex;

/** A certificate entry as the PKCS#7 loader fills it: with the certificate's friendly name. */
class CertEntry extends CertificateEntry {
  String friendlyName;
  KeyMaterial keyInfo;

  CertEntry() {
    super(null);
  }
}
