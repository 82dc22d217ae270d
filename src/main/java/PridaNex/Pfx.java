package PridaNex;

import org.bouncycastle.asn1.pkcs.MacData;
import org.bouncycastle.crypto.Digest;
import org.bouncycastle.crypto.macs.HMac;
import org.bouncycastle.crypto.params.KeyParameter;
import org.bouncycastle.jcajce.provider.util.DigestFactory;

/** A PKCS#12 PFX (RFC 7292 §4): its authSafe ContentInfo and its integrity MAC. */
class Pfx {
  Pkcs7Info authSafe = new Pkcs7Info();
  MacData macData;

  void decode(byte[] data) {
    org.bouncycastle.asn1.pkcs.Pfx pfx = new AsnReader(data).read(org.bouncycastle.asn1.pkcs.Pfx::getInstance);
    authSafe.decode(DerCodec.encode(pfx.getAuthSafe()));
    macData = pfx.getMacData();
  }

  /** Tells whether the MAC (an HMAC of the authSafe contents, its key derived from the password) matches; true when there is none. */
  boolean macMatches(byte[] content, String password) {
    if (macData == null)
      return true;
    String hash = macData.getMac().getAlgorithmId().getAlgorithm().getId();
    Digest digest = DigestFactory.getDigest(hash);
    if (digest == null)
      throw new DecodeException(271, "Cannot open certificate store: The specified MAC algorithm is not supported, oid=" + hash);
    Pkcs12KeyGenerator keyGen = new Pkcs12KeyGenerator();
    keyGen.setSalt(macData.getSalt());
    keyGen.setHash(hash);
    keyGen.setPassword(password);
    HMac hmac = new HMac(digest);
    hmac.init(new KeyParameter(keyGen.deriveMacKey(macData.getIterationCount().intValue(), hmac.getMacSize())));
    hmac.update(content, 0, content.length);
    byte[] mac = new byte[hmac.getMacSize()];
    hmac.doFinal(mac, 0);
    return org.bouncycastle.util.Arrays.constantTimeAreEqual(mac, macData.getMac().getDigest());
  }
}
