package PridaNex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Carts and transactional sends (MessageSendOperation) and the transactional tables, against the stand-in. */
class MailchimpSendsTest {
  private static String message(Context2 c, String sql) {
    return assertThrows(Exception.class, () -> StandIn.query(c, sql)).getMessage();
  }

  @Test
  void sendsAttachmentsToTwoRecipientsAndReadsThemBack(@TempDir Path dir) throws Exception {
    Path file = dir.resolve("notes.txt");
    Files.writeString(file, "hi");
    Context2 c = StandIn.connect();
    Result sent = StandIn.query(c, "EXEC SendMessage FromEmail = 'shop@x.io', Subject = 'Sends attachment', Html = '<p>Hi</p>', "
      + "ToEmails = 'ann@x.io,bob@x.io', ToNames = 'Ann,Bob', Tags = '[\"sends-tag\"]', AttachmentLocations = '" + file + "'");
    assertEquals(List.of("true", "true"), StandIn.column(sent, "Success"));

    Result messages = StandIn.query(c, "SELECT Id, Email FROM Messages WHERE Subject = 'Sends attachment' ORDER BY Email");
    assertEquals(StandIn.column(sent, "Id"), StandIn.column(messages, "Id"));
    Result content = StandIn.query(c, "SELECT * FROM MessageContent WHERE Id = '" + sent.getValue(1, "Id") + "'");
    assertEquals(List.of("bob@x.io", "Bob"), List.of(content.getValue(0, "ToEmail"), content.getValue(0, "ToName")));
    JSONObject attachment = new JSONArray((String) content.getValue(0, "Attachments")).getJSONObject(0);
    assertEquals(List.of("notes.txt", "aGk="), List.of(attachment.get("name"), attachment.get("content")));
    assertTrue(StandIn.column(StandIn.query(c, "SELECT Tag FROM Tags"), "Tag").contains("sends-tag"));

    Result streamed = MailchimpProceduresTest.call(c, "SendMessage", "shop@x.io", null, "Sends stream", null, "Hi", null,
      "cid@x.io", null, null, null, null, null, null, null, null, "s.txt", new ByteArrayInputStream("streamed".getBytes()));
    content = StandIn.query(c, "SELECT Attachments FROM MessageContent WHERE Id = '" + streamed.getValue(0, "Id") + "'");
    attachment = new JSONArray((String) content.getValue(0, "Attachments")).getJSONObject(0);
    assertEquals(List.of("s.txt", "c3RyZWFtZWQ="), List.of(attachment.get("name"), attachment.get("content")));
  }

  @Test
  void sendsATemplateListedInTheTransactionalSchema() throws Exception {
    StandIn.call("POST", "/api/1.0/templates/add.json", new JSONObject().put("key", StandIn.TX_KEY).put("name", "Sends Welcome")
      .put("code", "<div mc:edit=\"main\">x</div>").put("subject", "Sends welcome").put("from_email", "shop@x.io").toString());
    Context2 c = StandIn.connect("APIKey=" + StandIn.API_KEY + ";TransactionalAPIKey=" + StandIn.TX_KEY + ";Schema=Transactional", false);
    assertTrue(StandIn.column(StandIn.query(c, "SELECT Name FROM Templates"), "Name").contains("Sends Welcome"));
    Result sent = StandIn.query(c, "EXEC SendTemplate TemplateName = 'Sends Welcome', "
      + "TemplateContent = '[{\"name\":\"main\",\"content\":\"Welcome aboard\"}]', To = '[{\"email\":\"cid@x.io\"}]'");
    assertEquals("true", sent.getValue(0, "Success"));
    Object html = StandIn.query(c, "SELECT Html FROM MessageContent WHERE Id = '" + sent.getValue(0, "Id") + "'").getValue(0, "Html");
    assertEquals("<div mc:edit=\"main\">Welcome aboard</div>", html);
  }

  @Test
  void refusesSendsThatBreakTheRecipientAndContentRules() throws Exception {
    Context2 c = StandIn.connect();
    String send = "EXEC SendMessage FromEmail = 'shop@x.io', ";
    assertEquals("You will have to provide one of the following: To OR any combinations of CcEmails, BccEmails and ToEmails",
      message(c, send + "Text = 'Hi', To = '[{\"email\":\"a@x.io\"}]', ToEmails = 'b@x.io'"));
    assertEquals("The number of comma separated values in BccNames and BccEmails should be same.",
      message(c, send + "Text = 'Hi', BccEmails = 'a@x.io', BccNames = 'A,B'"));
    assertEquals("At least one of the following parameters must be specified: Html, Text.", message(c, send + "CcEmails = 'a@x.io'"));
  }

  @Test
  void updatesAndDeletesACart() throws Exception {
    StandIn.call("POST", "/3.0/ecommerce/stores", "{\"id\":\"sends-store\"}");
    StandIn.call("POST", "/3.0/ecommerce/stores/sends-store/carts", "{\"id\":\"c1\",\"order_total\":10}");
    Context2 c = StandIn.connect();
    Result updated = StandIn.query(c, "EXEC UpdateECommerceCarts StoreId = 'sends-store', Id = 'c1', OrderTotal = 25.5");
    assertEquals(List.of("c1", "sends-store", "25.5", "true"), List.of(updated.getRows().get(0)));
    String delete = "EXEC DeleteECommerceCart StoreId = 'sends-store', Id = 'c1'";
    assertEquals(List.of("true"), StandIn.column(StandIn.query(c, delete), "Success"));
    assertEquals(List.of("false"), StandIn.column(StandIn.query(c, delete), "Success"));
  }

  @Test
  void transactionalTablesNeedTheKeyAndOrderedDates() throws Exception {
    Context2 noKey = StandIn.connect("APIKey=" + StandIn.API_KEY, false);
    assertEquals("Set Connection property TransactionalAPIKey to retrieve results from this table.", message(noKey, "SELECT * FROM Messages"));
    assertEquals("Column: DateFrom value should  be less than DateTo.",
      message(StandIn.connect(), "SELECT * FROM Messages WHERE DateFrom = '2026-12-12' AND DateTo = '2026-12-01'"));
  }
}
