package PridaNex;

import org.bouncycastle.crypto.params.*;

/** An Edwards / Montgomery curve key pair (RFC 8410) whose public key is computed from the private key. */
class EdKeyPair {
  byte[] privateKey;
  byte[] publicKey;
  private String curve;

  void setCurve(String oid) {
    curve = oid;
  }

  void computePublicKey() {
    switch (curve) {
      case "1.3.101.112": publicKey = new Ed25519PrivateKeyParameters(privateKey).generatePublicKey().getEncoded(); break;
      case "1.3.101.113": publicKey = new Ed448PrivateKeyParameters(privateKey).generatePublicKey().getEncoded(); break;
      case "1.3.101.110": publicKey = new X25519PrivateKeyParameters(privateKey).generatePublicKey().getEncoded(); break;
      case "1.3.101.111": publicKey = new X448PrivateKeyParameters(privateKey).generatePublicKey().getEncoded(); break;
      default: throw new DecodeException("Unsupported curve: " + curve);
    }
  }
}
