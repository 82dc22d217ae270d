package PridaNex;

import org.bouncycastle.asn1.pkcs.*;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;

/** An AlgorithmIdentifier: OID, DER parameters, and decoded PBES2 / PKCS#12 PBE parameters. */
class AlgorithmSpec {
  String algorithmId;
  Object parameters;
  byte[] rawParameters;

  AlgorithmSpec(AlgorithmIdentifier algorithm) {
    algorithmId = algorithm.getAlgorithm().getId();
    if (algorithm.getParameters() == null)
      return;
    rawParameters = DerCodec.encode(algorithm.getParameters());
    if (algorithm.getAlgorithm().equals(PKCSObjectIdentifiers.id_PBES2))
      parameters = new Pbes2Params(PBES2Parameters.getInstance(algorithm.getParameters()));
    else if (algorithmId.startsWith("1.2.840.113549.1.12.1."))
      parameters = new Pbes1Params(PKCS12PBEParams.getInstance(algorithm.getParameters()));
  }
}
