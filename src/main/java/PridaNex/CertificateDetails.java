package PridaNex;

import java.util.*;

/** The fields of a found certificate, collected by name. */
class CertificateDetails {
  private final Map<String, Object> info = new LinkedHashMap<>();

  Map<String, Object> getCertInfo() {
    return info;
  }

  void setEncoded(byte[] v) { info.put("Encoded", v); }
  void setSerialNumber(String v) { info.put("SerialNumber", v); }
  void setSignatureAlgorithm(String v) { info.put("SignatureAlgorithm", v); }
  void setEffectiveDate(Object v) { info.put("EffectiveDate", v); }
  void setExpirationDate(Object v) { info.put("ExpirationDate", v); }
  void setIssuer(String v) { info.put("Issuer", v); }
  void setSubject(String v) { info.put("Subject", v); }
  void setFriendlyName(String v) { info.put("FriendlyName", v); }
  void setPublicKeyAlgorithm(String v) { info.put("PublicKeyAlgorithm", v); }
  void setPublicKeyLength(int v) { info.put("PublicKeyLength", v); }
  void setPublicKey(byte[] v) { info.put("PublicKey", v); }
  void setUsage(String v) { info.put("Usage", v); }
  void setUsageFlags(int v) { info.put("UsageFlags", v); }
  void setMd5Thumbprint(String v) { info.put("MD5Thumbprint", v); }
  void setSha1Thumbprint(String v) { info.put("SHA1Thumbprint", v); }
  void setSha256Thumbprint(String v) { info.put("SHA256Thumbprint", v); }
  void setSubjectAltNames(String v) { info.put("SubjectAltNames", v); }
  void setKeyInfo(Object v) { info.put("KeyInfo", v); }
}
