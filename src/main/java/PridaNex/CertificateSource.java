package PridaNex;

/** Something certificates are loaded from and looked up in. */
interface CertificateSource {
  void load(int type, byte[] data, String s);

  CertificateDetails findCertificate(String s, byte[] data);
}
