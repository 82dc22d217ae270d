package PridaNex;

import java.security.PublicKey;
import java.security.cert.CertificateParsingException;
import java.security.interfaces.*;
import java.util.*;
import java.util.stream.Collectors;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;

/** Base of the certificate loaders: the loaded entries and the X.509 fields read from a certificate. */
abstract class AbstractCertificateLoader {
  private static final String[] USAGES = {"digitalSignature", "nonRepudiation", "keyEncipherment", "dataEncipherment",
    "keyAgreement", "keyCertSign", "cRLSign", "encipherOnly", "decipherOnly"};

  Vector certificates = new Vector();
  String selectedSubject;
  Map<String, Object> certInfo;

  String getSubject(CertificateValue c) { return c.toX509().getSubjectX500Principal().getName(); }
  String getIssuer(CertificateValue c) { return c.toX509().getIssuerX500Principal().getName(); }
  byte[] getEncoded(CertificateValue c) { return c.value.content; }
  String getSerialNumber(CertificateValue c) { return c.toX509().getSerialNumber().toString(16).toUpperCase(); }
  String getSignatureAlgorithm(CertificateValue c) { return c.toX509().getSigAlgName(); }
  Date getEffectiveDate(CertificateValue c) { return c.toX509().getNotBefore(); }
  Date getExpirationDate(CertificateValue c) { return c.toX509().getNotAfter(); }
  String getPublicKeyAlgorithm(CertificateValue c) { return c.toX509().getPublicKey().getAlgorithm(); }
  byte[] getPublicKey(CertificateValue c) { return c.toX509().getPublicKey().getEncoded(); }

  int getPublicKeyLength(CertificateValue c) {
    PublicKey key = c.toX509().getPublicKey();
    if (key instanceof RSAKey)
      return ((RSAKey)key).getModulus().bitLength();
    if (key instanceof ECKey)
      return ((ECKey)key).getParams().getOrder().bitLength();
    return SubjectPublicKeyInfo.getInstance(key.getEncoded()).getPublicKeyData().getBytes().length * 8;
  }

  // The key usage bits, bit 0 = digitalSignature (0 without the extension).
  int getUsageFlags(CertificateValue c) {
    boolean[] bits = c.toX509().getKeyUsage();
    int flags = 0;
    for (int i = 0; bits != null && i < bits.length && i < USAGES.length; i++)
      flags |= bits[i] ? 1 << i : 0;
    return flags;
  }

  String getUsage(CertificateValue c) {
    StringBuilder sb = new StringBuilder();
    for (int i = 0, flags = getUsageFlags(c); i < USAGES.length; i++) {
      if ((flags & (1 << i)) != 0)
        sb.append(sb.length() > 0 ? ", " : "").append(USAGES[i]);
    }
    return sb.toString();
  }

  String getSubjectAltNames(CertificateValue c) {
    try {
      var names = c.toX509().getSubjectAlternativeNames();
      return names == null ? "" : names.stream().map(n -> String.valueOf(n.get(1))).collect(Collectors.joining(", "));
    } catch (CertificateParsingException e) {
      throw new DecodeException(e, 271, "Invalid subject alternative names.");
    }
  }
}
