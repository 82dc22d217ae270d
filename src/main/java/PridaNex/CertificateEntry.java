package PridaNex;

import java.security.cert.X509Certificate;

/** A certificate with its private key, and its part of an EDIINT certificate exchange (CEM) request or response. */
class CertificateEntry {
  CertificateValue certificate;
  KeyMaterial key;

  CertificateEntry(CertificateValue certificate) {
    this.certificate = certificate;
  }

  // A TrustRequest: the usage asked for (signing or encryption) and the certificate's issuer and serial number.
  String toRequestXml(boolean signed) {
    return "  <TrustRequest>\r\n    <CertUsage>" + (signed ? "digitalSignature" : "keyEncipherment") + "</CertUsage>\r\n"
      + endEntityXml() + "  </TrustRequest>\r\n";
  }

  String toResponseXml(boolean signed) {
    return "  <TrustResponse>\r\n    <CertStatus>Accepted</CertStatus>\r\n" + endEntityXml() + "  </TrustResponse>\r\n";
  }

  private String endEntityXml() {
    X509Certificate x = certificate.toX509();
    String issuer = x.getIssuerX500Principal().getName().replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    return "    <EndEntity>\r\n      <ds:X509IssuerSerial>\r\n        <ds:X509IssuerName>" + issuer + "</ds:X509IssuerName>\r\n"
      + "        <ds:X509SerialNumber>" + x.getSerialNumber() + "</ds:X509SerialNumber>\r\n      </ds:X509IssuerSerial>\r\n    </EndEntity>\r\n";
  }
}
