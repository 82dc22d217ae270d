package PridaNex;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import javax.xml.parsers.DocumentBuilderFactory;
import org.junit.jupiter.api.Test;
import org.w3c.dom.Element;

class ServiceDocumentWriterTest {
  static ODataItem item(String... pairs) {
    ODataItem item = new ODataItem();
    for (int i = 0; i < pairs.length; i += 2) {
      item.put(pairs[i], pairs[i + 1]);
    }
    return item;
  }

  static String write(double version, ODataItem current, ODataItem... items) throws Exception {
    StringWriter out = new StringWriter();
    ODataSession session = new ODataSession(current, out);
    ServiceDocumentWriter writer = new ServiceDocumentWriter();
    writer.version = version;
    for (ODataItem i : items) {
      writer.write(session, i);
    }
    writer.close(session);
    return out.toString();
  }

  static final String APP = "http://www.w3.org/2007/app", MD = "http://docs.oasis-open.org/odata/ns/metadata";

  static Element parse(String xml) throws Exception {
    DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
    factory.setNamespaceAware(true);
    return factory.newDocumentBuilder().parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8))).getDocumentElement();
  }

  @Test
  void writesAClosedServiceDocumentForTwoEntitySets() throws Exception {
    String xml = write(4.0, item("odata:link", "http://host/api.rsc/odata/"),
        item("odata:kind", "EntitySet", "odata:name", "Lists"), item("odata:kind", "entityset", "odata:name", "A&B"),
        item("odata:kind", "singleton", "odata:name", "Me"), item("odata:kind", "function"), null);
    Element service = parse(xml);
    assertEquals("http://host/api.rsc/", service.getAttribute("xml:base"));
    assertEquals("$metadata", service.getAttributeNS(MD, "context"));
    assertEquals(2, service.getElementsByTagNameNS(APP, "collection").getLength());
    assertEquals("A&B", ((Element) service.getElementsByTagNameNS(APP, "collection").item(1)).getAttribute("href"));
    assertEquals(1, service.getElementsByTagNameNS(MD, "singleton").getLength());
  }

  @Test
  void olderVersionsAndLinksFollowTheirRules() throws Exception {
    RequestScope.enter(new RequestScope("tenant"));
    try {
      String xml = write(3.0, item("rss:link", "http://host/a.rsc/x", "odata:link", "http://host/a.rsc/x"),
          item("odata:kind", "singleton", "odata:name", "Me"));
      Element service = parse(xml);
      assertEquals("http://host/a.rsc/@tenant/", service.getAttribute("xml:base"));
      assertFalse(xml.contains("metadata"));
    } finally {
      RequestScope.enter(null);
    }
    assertEquals("http://host/feed", parse(write(4.0, item("rss:link", "http://host/feed"))).getAttribute("xml:base"));
    assertEquals("", parse(write(4.0, item())).getAttribute("xml:base"));
  }

  @Test
  void contentTypeFollowsFormatThenAccept() throws Exception {
    ServiceDocumentWriter writer = new ServiceDocumentWriter();
    String atom = "application/atomsvc+xml;charset=utf-8";
    assertEquals("application/xml;charset=utf-8", writer.getContentType(new ODataSession(item("odata:format", "XML"), null)));
    ODataSession session = new ODataSession(item(), null);
    assertEquals(atom, writer.getContentType(session));
    session.getItem("_httpheaders").put("Accept", "text/html, application/atom+xml");
    assertEquals("application/xml;charset=utf-8", writer.getContentType(session));
  }
}
