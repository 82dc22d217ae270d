package PridaNex;

import org.bouncycastle.asn1.pkcs.PKCS12PBEParams;

/** PKCS#12 PBE parameters (RFC 7292 §C): salt and iteration count. */
class Pbes1Params {
  byte[] salt;
  int iterations;

  Pbes1Params(PKCS12PBEParams params) {
    salt = params.getIV();
    iterations = params.getIterations().intValueExact();
  }
}
