package PridaNex;

import static org.junit.jupiter.api.Assertions.*;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.Signature;
import java.security.cert.X509Certificate;
import java.util.Base64;
import org.junit.jupiter.api.Test;

class Pkcs12StoreTest {
  static byte[] resource(String name) throws Exception {
    try (InputStream in = Pkcs12StoreTest.class.getResourceAsStream("/certs/" + name)) {
      return in.readAllBytes();
    }
  }

  static Pkcs12Store load(String name, String password) throws Exception {
    Pkcs12Store store = new Pkcs12Store();
    store.load(resource(name), password);
    return store;
  }

  // The key signs and the certificate's public key verifies: they are a pair.
  static void assertKeyMatches(Pkcs12Store store) throws Exception {
    X509Certificate cert = store.certEntry.certificate.toX509();
    String alg = cert.getPublicKey().getAlgorithm().equals("EC") ? "SHA256withECDSA" : cert.getPublicKey().getAlgorithm();
    Signature signer = Signature.getInstance(alg);
    signer.initSign(store.getPrivateKey().key);
    signer.update("AS2".getBytes());
    byte[] sig = signer.sign();
    Signature verifier = Signature.getInstance(alg);
    verifier.initVerify(cert.getPublicKey());
    verifier.update("AS2".getBytes());
    assertTrue(verifier.verify(sig));
  }

  @Test
  void loadsCertificateAndKeyFromOpensslAndKeytoolStores() throws Exception {
    String[][] stores = {{"aes.p12", "O=PridaNex,CN=Leaf Partner", "partner"}, {"des.p12", "O=PridaNex,CN=Leaf Partner", "partner"},
      {"kt.p12", "CN=Keytool Me,O=PridaNex", "me"}, {"ed.p12", "CN=Ed Partner", ""}};
    for (String[] s : stores) {
      Pkcs12Store store = load(s[0], "secret");
      assertEquals(s[1], store.certEntry.certificate.toX509().getSubjectX500Principal().getName(), s[0]);
      assertEquals(s[2], store.certFriendlyNames.get(0), s[0]);
      assertKeyMatches(store);
    }
  }

  @Test
  void loadsBase64Store() throws Exception {
    Pkcs12Store store = new Pkcs12Store();
    store.load(Base64.getMimeEncoder().encode(resource("des.p12")), "secret");
    assertKeyMatches(store);
  }

  @Test
  void wrongPasswordAndEmptyData() throws Exception {
    for (String name : new String[] {"aes.p12", "des.p12"}) {
      DecodeException e = assertThrows(DecodeException.class, () -> load(name, "wrong"));
      assertEquals(271, e.getCode());
      assertTrue(e.getMessage().contains("password is not correct"));
    }
    Pkcs12Store empty = new Pkcs12Store();
    empty.load(new byte[0], "secret");
    assertNull(empty.certEntry);
    assertNull(empty.getPrivateKey());
    assertThrows(DecodeException.class, () -> new Pkcs12Store().load(new byte[] {0x30, 0x05, 0x02, 0x01}, "secret"));
    // contents altered (the key's friendly name, held unencrypted): the integrity MAC no longer matches
    byte[] altered = resource("aes.p12");
    altered[new String(altered, StandardCharsets.ISO_8859_1).indexOf("\0p\0a\0r\0t\0n\0e\0r") + 1] = 'P';
    assertTrue(assertThrows(DecodeException.class, () -> new Pkcs12Store().load(altered, "secret")).getMessage().contains("altered"));
  }
}
