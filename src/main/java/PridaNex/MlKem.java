package PridaNex;

import java.security.SecureRandom;
import org.bouncycastle.crypto.AsymmetricCipherKeyPair;
import org.bouncycastle.crypto.SecretWithEncapsulation;
import org.bouncycastle.crypto.generators.MLKEMKeyPairGenerator;
import org.bouncycastle.crypto.kems.MLKEMExtractor;
import org.bouncycastle.crypto.kems.MLKEMGenerator;
import org.bouncycastle.crypto.params.MLKEMKeyGenerationParameters;
import org.bouncycastle.crypto.params.MLKEMParameters;
import org.bouncycastle.crypto.params.MLKEMPrivateKeyParameters;
import org.bouncycastle.crypto.params.MLKEMPublicKeyParameters;

/** ML-KEM (FIPS 203) key generation, encapsulation and decapsulation on raw keys, over BouncyCastle. */
class MlKem {
  // indexed by k - 2: ML-KEM-512, -768, -1024
  private static final MLKEMParameters[] PARAMS = {
    MLKEMParameters.ml_kem_512, MLKEMParameters.ml_kem_768, MLKEMParameters.ml_kem_1024
  };

  private static MLKEMParameters params(int k) throws CryptoException {
    if (k < 2 || k > 4) throw new CryptoException("Unsupported ML-KEM key size.");
    return PARAMS[k - 2];
  }

  /** Returns {decapsulation key, encapsulation key} for ML-KEM-512, 768 or 1024. */
  static byte[][] generateKeys(int size) throws CryptoException {
    MLKEMKeyPairGenerator gen = new MLKEMKeyPairGenerator();
    gen.init(new MLKEMKeyGenerationParameters(new SecureRandom(), params(size % 256 == 0 ? size / 256 : 0)));
    AsymmetricCipherKeyPair pair = gen.generateKeyPair();
    MLKEMPrivateKeyParameters dk = (MLKEMPrivateKeyParameters) pair.getPrivate();
    return new byte[][] {
      dk.withPreferredFormat(MLKEMPrivateKeyParameters.EXPANDED_KEY).getEncoded(),
      ((MLKEMPublicKeyParameters) pair.getPublic()).getEncoded()
    };
  }

  /** Returns {ciphertext, shared secret} for the encapsulation key ek (384 k + 32 bytes). */
  static byte[][] encapsulateKey(byte[] ek) throws CryptoException {
    if (ek == null || (ek.length - 32) % 384 != 0) throw new CryptoException("Bad ML-KEM encapsulation key.");
    MLKEMPublicKeyParameters pub = new MLKEMPublicKeyParameters(params((ek.length - 32) / 384), ek);
    SecretWithEncapsulation s = new MLKEMGenerator(new SecureRandom()).generateEncapsulated(pub);
    return new byte[][] {s.getEncapsulation(), s.getSecret()};
  }

  /** Returns the shared secret for ciphertext ct under the decapsulation key dk (768 k + 96 bytes). */
  static byte[] decapsulateKey(byte[] dk, byte[] ct) throws CryptoException {
    if (dk == null || ct == null || (dk.length - 96) % 768 != 0) throw new CryptoException("Bad ML-KEM decapsulation key.");
    MLKEMParameters p = params((dk.length - 96) / 768);
    if (ct.length != p.getEncapsulationLength()) throw new CryptoException("Bad ML-KEM ciphertext length.");
    return new MLKEMExtractor(new MLKEMPrivateKeyParameters(p, dk)).extractSecret(ct);
  }
}
