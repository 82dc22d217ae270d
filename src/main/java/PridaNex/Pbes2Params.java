package PridaNex;

import org.bouncycastle.asn1.pkcs.*;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;

/** PBES2 parameters (RFC 8018 §A.4): the PBKDF2 settings and the encryption scheme. */
class Pbes2Params {
  Kdf kdf = new Kdf();
  AlgorithmSpec encScheme;

  static class Kdf {
    byte[] salt;
    int iterationCount;
    AlgorithmSpec prf;
  }

  Pbes2Params(PBES2Parameters params) {
    PBKDF2Params pbkdf2 = PBKDF2Params.getInstance(params.getKeyDerivationFunc().getParameters());
    kdf.salt = pbkdf2.getSalt();
    kdf.iterationCount = pbkdf2.getIterationCount().intValueExact();
    kdf.prf = new AlgorithmSpec(pbkdf2.getPrf());
    encScheme = new AlgorithmSpec(AlgorithmIdentifier.getInstance(params.getEncryptionScheme()));
  }
}
