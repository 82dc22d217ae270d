package PridaNex;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.security.cert.X509Certificate;
import java.time.Duration;
import java.time.OffsetDateTime;
import java.util.UUID;
import javax.xml.parsers.DocumentBuilderFactory;
import org.junit.jupiter.api.Test;
import org.w3c.dom.Document;

class XmlRequestBuilderTest {
  static final String CEM = "urn:ietf:params:xml:ns:ediintcertificateexchange";
  static final String DS = "http://www.w3.org/2000/09/xmldsig#";

  static Document parse(String xml) throws Exception {
    DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
    f.setNamespaceAware(true);
    return f.newDocumentBuilder().parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
  }

  static String text(Document doc, String ns, String name) {
    return doc.getElementsByTagNameNS(ns, name).item(0).getTextContent().trim();
  }

  @Test
  void buildsRequestAndResponseForOwnCertificate() throws Exception {
    Pkcs12Store store = Pkcs12StoreTest.load("aes.p12", "secret");
    X509Certificate cert = store.certEntry.certificate.toX509();
    XmlRequestBuilder builder = new XmlRequestBuilder();
    builder.setPartnerName("PridaNex AS2");
    builder.getCertificates().add(store.certEntry);

    Document request = parse(builder.buildRequestXml());
    assertEquals("EDIINTCertificateExchangeRequest", request.getDocumentElement().getLocalName());
    assertEquals(builder.getRequestId(), UUID.fromString(request.getDocumentElement().getAttribute("requestId")).toString());
    assertEquals("PridaNex AS2", text(request, CEM, "Name"));
    assertEquals("digitalSignature", text(request, CEM, "CertUsage"));
    assertEquals(cert.getIssuerX500Principal().getName(), text(request, DS, "X509IssuerName"));
    assertEquals(cert.getSerialNumber().toString(), text(request, DS, "X509SerialNumber"));
    // the time of day as it is: a 12-hour clock would be 12 hours off in the afternoon
    OffsetDateTime sent = OffsetDateTime.parse(text(request, CEM, "MessageOriginated"));
    assertTrue(Duration.between(sent, OffsetDateTime.now()).abs().getSeconds() < 60, sent.toString());

    builder.setSigned(false);
    Document response = parse(builder.buildResponseXml());
    assertEquals("EDIINTCertificateExchangeResponse", response.getDocumentElement().getLocalName());
    assertEquals(builder.getRequestId(), response.getDocumentElement().getAttribute("requestId"));
    assertEquals(text(request, CEM, "MessageOriginated"), text(response, CEM, "MessageOriginated"));
    assertEquals("Accepted", text(response, CEM, "CertStatus"));
    assertEquals(cert.getSerialNumber().toString(), text(response, DS, "X509SerialNumber"));
    assertEquals("keyEncipherment", text(parse(builder.buildRequestXml()), CEM, "CertUsage"));
  }
}
