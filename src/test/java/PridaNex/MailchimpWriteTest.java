package PridaNex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import org.json.JSONObject;
import org.junit.jupiter.api.Test;

/** INSERT, UPDATE and DELETE through ConnectorFactory against the stand-in server. */
class MailchimpWriteTest {
  private static final String LIST_COLUMNS = "Name, Company, Address1, City, Country, PermissionReminder, FromName, "
    + "FromEmail, Subject, Language, EmailTypeOption";

  private static String insertList(Context2 c, String name) throws Exception {
    Result r = StandIn.query(c, "INSERT INTO Lists (" + LIST_COLUMNS + ") VALUES ('" + name + "', 'Acme', '1 Main St', "
      + "'Atlanta', 'US', 'You signed up.', 'Ann', 'ann@example.com', 'News', 'en', true)");
    assertEquals("1", r.getValue(0, "@affectedrows"));
    return (String) r.getValue(1, "Id");
  }

  @Test
  void insertsReadsUpdatesAndDeletes() throws Exception {
    StandIn.createList("Write Decoy");
    Context2 c = StandIn.connect();
    String list = insertList(c, "Write Club");
    JSONObject stored = StandIn.call("GET", "/3.0/lists/" + list, null);
    assertEquals("Atlanta", stored.getJSONObject("contact").getString("city"));
    assertEquals(true, stored.get("email_type_option"));

    Result ann = StandIn.query(c, "INSERT INTO ListMembers (ListId, EmailAddress, Status, MergeFields, Vip) VALUES ('"
      + list + "', 'ann@example.com', 'subscribed', '{\"FNAME\":\"Ann\",\"LNAME\":\"Lee\"}', 'true')");
    String annId = (String) ann.getValue(1, "Id");
    StandIn.query(c, "INSERT INTO ListMembers (ListId, EmailAddress, Status, FirstName) VALUES ('" + list
      + "', 'bob@example.com', 'pending', 'Bob')");
    JSONObject member = StandIn.call("GET", "/3.0/lists/" + list + "/members/" + annId, null);
    assertEquals("Lee", member.getJSONObject("merge_fields").getString("LNAME"));
    assertEquals(true, member.get("vip"));

    Result members = StandIn.query(c, "SELECT EmailAddress, FirstName FROM ListMembers WHERE ListId = '" + list + "'");
    assertEquals(List.of("ann@example.com", "bob@example.com"), StandIn.column(members, "EmailAddress"));
    assertEquals(List.of("Ann", "Bob"), StandIn.column(members, "FirstName"));

    Result updated = StandIn.query(c, "UPDATE ListMembers SET FirstName = 'Annie' WHERE ListId = '" + list
      + "' AND Id = '" + annId + "'");
    assertEquals("1", updated.getValue(0, "@affectedrows"));
    member = StandIn.call("GET", "/3.0/lists/" + list + "/members/" + annId, null);
    assertEquals("Annie", member.getJSONObject("merge_fields").getString("FNAME"));
    assertEquals("Lee", member.getJSONObject("merge_fields").getString("LNAME"));
    StandIn.query(c, "UPDATE Lists SET Name = 'Write Club Renamed' WHERE Id = '" + list + "'");
    assertEquals("Write Club Renamed", StandIn.call("GET", "/3.0/lists/" + list, null).getString("name"));
    assertEquals(List.of("Write Club Renamed"),
      StandIn.column(StandIn.query(c, "SELECT Name FROM Lists WHERE Id = '" + list + "'"), "Name"));
    assertEquals(List.of("Annie", "Bob"),
      StandIn.column(StandIn.query(c, "SELECT FirstName FROM ListMembers WHERE ListId = '" + list + "'"), "FirstName"));

    String delete = "DELETE FROM ListMembers WHERE ListId = '" + list + "' AND Id = '" + annId + "'";
    assertEquals("1", StandIn.query(c, delete).getValue(0, "@affectedrows"));
    assertEquals("0", StandIn.query(c, delete).getValue(0, "@affectedrows"));
    assertEquals(List.of("bob@example.com"),
      StandIn.column(StandIn.query(c, "SELECT EmailAddress FROM ListMembers WHERE ListId = '" + list + "'"), "EmailAddress"));
  }

  @Test
  void insertsIntoATransactionalTableWithItsKey() throws Exception {
    Context2 c = StandIn.connect();
    Result r = StandIn.query(c, "INSERT INTO Allowlists (Email, Comment) VALUES ('write@example.com', 'partner')");
    assertEquals("1", r.getValue(0, "@affectedrows"));
    Result rows = StandIn.query(c, "SELECT Email, Detail FROM Allowlists WHERE Email = 'write@example.com'");
    assertEquals(List.of("partner"), StandIn.column(rows, "Detail"));
  }

  /** The key columns of the transactional tables filter, name the updated row and the deleted one. */
  @Test
  void changesTransactionalRowsByTheirKeys() throws Exception {
    Context2 c = StandIn.connect();
    StandIn.query(c, "INSERT INTO Transactional.Allowlists (Email) VALUES ('keys@bar.io')");
    StandIn.query(c, "INSERT INTO Transactional.Templates (Name, Code, Subject, FromEmail) "
      + "VALUES ('Keys Welcome', '<p>Hi</p>', 'Hello', 'keys-shop@bar.io')");
    StandIn.query(c, "EXEC SendTemplate TemplateName = 'Keys Welcome', ToEmails = 'ann@x.io'");
    StandIn.query(c, "EXEC SendMessage FromEmail = 'keys-news@bar.io', Subject = 'News', Html = '<p>Hi</p>', "
      + "ToEmails = 'bob@x.io', Tags = '[\"keys-tag\"]'");
    for (String where : new String[] {"Sender = 'keys-news@bar.io'", "SearchByTags = 'keys-tag'"}) {
      assertEquals(List.of("bob@x.io"), StandIn.column(StandIn.query(c, "SELECT Email FROM Transactional.Messages WHERE " + where), "Email"));
    }
    assertEquals(List.of("1"), StandIn.column(StandIn.query(c, "SELECT Sent FROM Transactional.SenderTimeSeries WHERE Address = 'keys-shop@bar.io'"), "Sent"));
    assertEquals(List.of("1"), StandIn.column(StandIn.query(c, "SELECT Sent FROM Transactional.TemplateTimeSeries WHERE Name = 'Keys Welcome'"), "Sent"));

    Result updated = StandIn.query(c, "UPDATE Transactional.Templates SET Subject = 'Welcome aboard' WHERE Name = 'Keys Welcome'");
    assertEquals("1", updated.getValue(0, "@affectedrows"));
    Result template = StandIn.query(c, "SELECT Code, Subject FROM Transactional.Templates WHERE Name = 'Keys Welcome'");
    assertEquals(List.of("<p>Hi</p>", "Welcome aboard"), List.of(template.getRows().get(0)));

    String[][] deletes = {{"Allowlists", "Email", "keys@bar.io"}, {"Tags", "Tag", "keys-tag"}, {"Templates", "Name", "Keys Welcome"}};
    for (String[] d : deletes) {
      String delete = "DELETE FROM Transactional." + d[0] + " WHERE " + d[1] + " = '" + d[2] + "'";
      assertEquals("1", StandIn.query(c, delete).getValue(0, "@affectedrows"));
      assertEquals("0", StandIn.query(c, delete).getValue(0, "@affectedrows"));
      assertFalse(StandIn.column(StandIn.query(c, "SELECT " + d[1] + " FROM Transactional." + d[0]), d[1]).contains(d[2]));
    }

    Result export = StandIn.query(c, "EXEC CreateAccountExport IncludeStages = 'audiences', SinceTimestamp = '2026-01-01 00:00:00'");
    JSONObject stored = StandIn.call("GET", "/3.0/account-exports/" + export.getValue(0, "ExportId"), null);
    assertEquals("2026-01-01T00:00:00+00:00", stored.getString("since_timestamp"));
  }

  @Test
  void refusedChangesGiveTheirErrors() throws Exception {
    Context2 c = StandIn.connect();
    String list = StandIn.createList("Write Errors");
    String where = " WHERE ListId = '" + list + "' AND Id = '" + StandIn.addMember(list, "cy@example.com", "subscribed") + "'";
    String[][] cases = {
      {"UPDATE ListMembers SET MemberRating = 3" + where, "The MemberRating column is read-only."},
      {"UPDATE ListMembers SET Tags = '[]'" + where, "The Tags column is not updatable."},
      {"UPDATE ListMembers SET Status = 'gone'" + where,
        "Status supports only the following values: subscribed,unsubscribed,cleaned,pending,transactional,archived."},
      {"INSERT INTO ListMembers (ListId, EmailAddress, Status) VALUES ('" + list + "', 'dan@example.com', 'gone')",
        "Status supports only the following values: subscribed,unsubscribed,cleaned,pending,transactional,archived."},
      {"INSERT INTO ListMembers (ListId, EmailAddress, Status, MemberRating) VALUES ('" + list
        + "', 'dan@example.com', 'subscribed', 2)", "The following columns are read-only in ListMembers table: MemberRating."},
      {"DELETE FROM ListMembers WHERE ListId = '" + list + "' AND EmailAddress = 'cy@example.com'",
        "The id must be specified to perform a DELETE"}};
    for (String[] t : cases) {
      Exception e = assertThrows(Exception.class, () -> StandIn.query(c, t[0]), t[0]);
      assertEquals(t[1], e.getMessage());
    }
  }

  @Test
  void updatingAMissingRowFollowsSupportEnhancedSql() throws Exception {
    String list = StandIn.createList("Write Missing");
    String sql = "UPDATE ListMembers SET FirstName = 'X' WHERE ListId = '" + list + "' AND Id = 'nosuch'";
    assertEquals("0", StandIn.query(StandIn.connect(), sql).getValue(0, "@affectedrows"));
    Context2 strict = StandIn.connect("APIKey=" + StandIn.API_KEY + ";SupportEnhancedSQL=false", false);
    Exception e = assertThrows(Exception.class, () -> StandIn.query(strict, sql));
    assertTrue(e.getMessage().contains("404"), e.getMessage());
  }
}
