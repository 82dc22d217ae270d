package PridaNex;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.cert.CertificateFactory;
import java.util.Base64;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class Pkcs7CertificateLoaderTest {
  static final String CA = "O=PridaNex,CN=Test CA";
  static final String LEAF = "O=PridaNex,CN=Leaf Partner";

  static Pkcs7CertificateLoader load(int type, byte[] data) {
    Pkcs7CertificateLoader loader = new Pkcs7CertificateLoader();
    loader.load(type, data, null);
    return loader;
  }

  static String pem(byte[] der) {
    return "-----BEGIN PKCS7-----\r\n" + Base64.getMimeEncoder().encodeToString(der) + "\r\n-----END PKCS7-----\r\n";
  }

  static void assertChain(Pkcs7CertificateLoader loader) {
    assertEquals(2, loader.certificates.size());
    assertEquals(CA, ((CertEntry)loader.certificates.get(0)).friendlyName);
    assertEquals(LEAF, ((CertEntry)loader.certificates.get(1)).friendlyName);
  }

  @Test
  void loadsChainFromEachForm(@TempDir Path dir) throws Exception {
    byte[] der = Pkcs12StoreTest.resource("chain.der"); // leaf first, CA second
    String text = pem(der);
    Path file = dir.resolve("chain.p7b");
    Files.write(file, der);
    assertChain(load(0, text.getBytes(StandardCharsets.US_ASCII)));
    assertChain(load(0, text.replace("PKCS7", "PKCS #7 SIGNED DATA").getBytes(StandardCharsets.US_ASCII)));
    assertChain(load(0, der));
    assertChain(load(11, file.toString().getBytes(StandardCharsets.ISO_8859_1)));
  }

  @Test
  void ordersChainWhoseFirstEntryIsAnIntermediate() throws Exception {
    Pkcs7CertificateLoader loader = load(0, Pkcs12StoreTest.resource("chain3.der")); // intermediate, leaf, root
    String[] names = {"CN=Test Root,O=PridaNex", "CN=Test Intermediate,O=PridaNex", "CN=Test Leaf,O=PridaNex"};
    assertEquals(names.length, loader.certificates.size());
    for (int i = 0; i < names.length; i++)
      assertEquals(names[i], ((CertEntry)loader.certificates.get(i)).friendlyName);
  }

  @Test
  void findsCertificates() throws Exception {
    Pkcs7CertificateLoader loader = load(0, Pkcs12StoreTest.resource("chain.der"));
    CertificateDetails leaf = loader.findCertificate("*", new byte[0]);
    assertEquals(LEAF, leaf.getCertInfo().get("Subject"));
    assertEquals(CA, leaf.getCertInfo().get("Issuer"));
    assertEquals("digitalSignature, keyEncipherment", leaf.getCertInfo().get("Usage"));
    assertEquals("as2.example.com", leaf.getCertInfo().get("SubjectAltNames"));
    assertEquals(LEAF, loader.selectedSubject);
    assertEquals(CA, loader.findCertificate("test ca", new byte[0]).getCertInfo().get("Subject"));
    assertEquals(CA, loader.findCertificate("o = PridaNex , CN = Test CA", new byte[0]).getCertInfo().get("Issuer"));
    byte[] caDer = (byte[])loader.findCertificate("test ca", new byte[0]).getCertInfo().get("Encoded");
    assertEquals(CA, loader.findCertificate("no such name", caDer).getCertInfo().get("Subject"));
    DecodeException e = assertThrows(DecodeException.class, () -> loader.findCertificate("no such name", new byte[0]));
    assertEquals(272, e.getCode());
  }

  @Test
  void buildsP7bFromEmptyAndAppends() throws Exception {
    Pkcs7CertificateLoader source = load(0, Pkcs12StoreTest.resource("chain.der"));
    Pkcs7Info p7 = Pkcs7CertificateLoader.createEmptyPkcs7();
    for (Object entry : source.certificates)
      Pkcs7CertificateLoader.appendCertificate(p7, ((CertEntry)entry).certificate.value.content);
    byte[] built = p7.encode();
    var certs = CertificateFactory.getInstance("X.509").generateCertificates(new ByteArrayInputStream(built));
    assertEquals(2, certs.size());
    assertChain(load(0, built));
  }

  @Test
  void errors(@TempDir Path dir) throws Exception {
    DecodeException missing = assertThrows(DecodeException.class,
      () -> load(11, dir.resolve("none.p7b").toString().getBytes(StandardCharsets.ISO_8859_1)));
    assertEquals(303, missing.getCode());
    String pem = pem(Pkcs12StoreTest.resource("chain.der"));
    DecodeException noEnd = assertThrows(DecodeException.class,
      () -> load(0, pem.substring(0, pem.indexOf("-----END")).getBytes(StandardCharsets.US_ASCII)));
    assertTrue(noEnd.getMessage().contains("-----END PKCS7-----"));
    assertThrows(DecodeException.class, () -> load(0, Pkcs12StoreTest.resource("aes.p12")));
  }
}
