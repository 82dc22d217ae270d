package PridaNex;

import java.io.ByteArrayInputStream;
import java.security.cert.*;

/** An X.509 certificate held as its DER encoding. */
class CertificateValue {
  OctetStringValue value;

  void decode(byte[] data) {
    value = new OctetStringValue();
    value.decode(data);
    toX509();
  }

  X509Certificate toX509() {
    try {
      return (X509Certificate)CertificateFactory.getInstance("X.509").generateCertificate(new ByteArrayInputStream(value.content));
    } catch (CertificateException e) {
      throw new DecodeException(e, 271, "Invalid X.509 certificate.");
    }
  }
}
