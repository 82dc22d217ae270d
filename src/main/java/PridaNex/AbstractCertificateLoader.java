package PridaNex;

import java.security.PublicKey;
import java.security.cert.CertificateParsingException;
import java.security.cert.X509Certificate;
import java.security.interfaces.DSAKey;
import java.security.interfaces.ECKey;
import java.security.interfaces.RSAKey;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;

/** Base of the certificate loaders: the loaded entries and the X.509 fields read from a certificate. */
abstract class AbstractCertificateLoader {
  private static final String[] USAGES = {"digitalSignature", "nonRepudiation", "keyEncipherment", "dataEncipherment",
    "keyAgreement", "keyCertSign", "cRLSign", "encipherOnly", "decipherOnly"};

  Vector certificates = new Vector();
  String selectedSubject;
  Map<String, Object> certInfo;

  String getSubject(CertificateValue c) {
    return c.toX509().getSubjectX500Principal().getName();
  }

  String getIssuer(CertificateValue c) {
    return c.toX509().getIssuerX500Principal().getName();
  }

  byte[] getEncoded(CertificateValue c) {
    return c.value.content;
  }

  String getSerialNumber(CertificateValue c) {
    return c.toX509().getSerialNumber().toString(16).toUpperCase();
  }

  String getSignatureAlgorithm(CertificateValue c) {
    return c.toX509().getSigAlgName();
  }

  Date getEffectiveDate(CertificateValue c) {
    return c.toX509().getNotBefore();
  }

  Date getExpirationDate(CertificateValue c) {
    return c.toX509().getNotAfter();
  }

  String getPublicKeyAlgorithm(CertificateValue c) {
    return c.toX509().getPublicKey().getAlgorithm();
  }

  int getPublicKeyLength(CertificateValue c) {
    PublicKey key = c.toX509().getPublicKey();
    if (key instanceof RSAKey)
      return ((RSAKey)key).getModulus().bitLength();
    if (key instanceof ECKey)
      return ((ECKey)key).getParams().getOrder().bitLength();
    if (key instanceof DSAKey)
      return ((DSAKey)key).getParams().getP().bitLength();
    return SubjectPublicKeyInfo.getInstance(key.getEncoded()).getPublicKeyData().getBytes().length * 8;
  }

  byte[] getPublicKey(CertificateValue c) {
    return c.toX509().getPublicKey().getEncoded();
  }

  // The key usages the certificate allows, comma separated ("" without the extension).
  String getUsage(CertificateValue c) {
    boolean[] bits = c.toX509().getKeyUsage();
    StringBuilder sb = new StringBuilder();
    for (int i = 0; bits != null && i < bits.length && i < USAGES.length; i++) {
      if (bits[i])
        sb.append(sb.length() > 0 ? ", " : "").append(USAGES[i]);
    }
    return sb.toString();
  }

  // The key usage bits as an int, bit 0 = digitalSignature.
  int getUsageFlags(CertificateValue c) {
    boolean[] bits = c.toX509().getKeyUsage();
    int flags = 0;
    for (int i = 0; bits != null && i < bits.length && i < 31; i++) {
      if (bits[i])
        flags |= 1 << i;
    }
    return flags;
  }

  String getSubjectAltNames(CertificateValue c) {
    StringBuilder sb = new StringBuilder();
    try {
      X509Certificate x = c.toX509();
      if (x.getSubjectAlternativeNames() != null) {
        for (List<?> name : x.getSubjectAlternativeNames())
          sb.append(sb.length() > 0 ? ", " : "").append(name.get(1));
      }
    } catch (CertificateParsingException e) {
      throw new DecodeException(e, 271, "Invalid subject alternative names.");
    }
    return sb.toString();
  }
}
