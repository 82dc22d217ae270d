package PridaNex;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Base64;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import org.json.JSONObject;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The stored procedures of MailchimpRequestHandler, through ConnectorFactory against the stand-in server. */
class MailchimpProceduresTest {
  private static Object first(Context2 c, String sql, String column) throws Exception {
    return StandIn.query(c, sql).getValue(0, column);
  }

  /** CALL proc(?, ...) with the values (streams included) as parameters. */
  static Result call(Context2 c, String proc, Object... values) throws Exception {
    ResizableList p = new ResizableList();
    for (Object v : values) {
      p.add(new ListEntry(v));
    }
    String marks = String.join(", ", java.util.Collections.nCopies(values.length, "?"));
    return c.execute(c.prepare(new Statement("CALL " + proc + "(" + marks + ")", p, null, null)), p, 0);
  }

  private static String message(Context2 c, String sql) {
    return assertThrows(Exception.class, () -> StandIn.query(c, sql)).getMessage();
  }

  @Test
  void schedulesACampaignByItsRulesAndSendsTestEmails() throws Exception {
    String id = StandIn.call("POST", "/3.0/campaigns", "{\"type\":\"regular\"}").getString("id");
    String campaign = "/3.0/campaigns/" + id;
    Context2 c = StandIn.connect();
    assertEquals("true", first(c, "EXEC ScheduleCampaign CampaignID = '" + id + "', ScheduleTime = '2027-01-05 10:15:00'", "Success"));
    assertEquals("2027-01-05T10:15:00+00:00", StandIn.call("GET", campaign, null).getString("send_time"));
    assertEquals("true", first(c, "EXEC UnscheduleCampaign CampaignID = '" + id + "'", "Success"));
    call(c, "ScheduleCampaign", id, "2027-02-01T08:00:00Z", null, "2", "5");
    JSONObject batch = StandIn.call("GET", campaign, null).getJSONObject("batch_delivery");
    assertEquals(List.of(5, 2), List.of(batch.getInt("batch_delay"), batch.getInt("batch_count")));
    // resume is refused for a scheduled campaign: the API's error gives a false Success
    assertEquals("false", first(c, "EXEC ResumeRSSCampaign CampaignID = '" + id + "'", "Success"));
    assertEquals("true", first(c, "EXEC SendTestEmail CampaignID = '" + id + "', TestEmails = 'a@x.io, b@x.io', SendType = 'HTML'", "Success"));
    assertEquals(List.of("a@x.io", "b@x.io"), StandIn.call("GET", campaign, null).getJSONArray("test_emails_sent").toList());

    assertEquals("Either Timewarp or BatchCount and BatchDelay can be specified, not both.",
      message(c, "EXEC ScheduleCampaign CampaignID = '" + id + "', ScheduleTime = '2027-03-01', Timewarp = 'true', BatchCount = 3"));
    assertEquals("The CampaignID must be specified", message(c, "EXEC ScheduleCampaign ScheduleTime = '2027-03-01'"));
  }

  @Test
  void addsAndRemovesMemberTagsAsJsonOrFromATempTable() throws Exception {
    String list = StandIn.createList("Procs Tags");
    String member = StandIn.addMember(list, "tags@x.io", "subscribed");
    Context2 c = StandIn.connect();
    String exec = "EXEC AddRemoveMemberTags ListId = '" + list + "', MemberId = '" + member + "', TagsAggregate = ";
    assertEquals("true", first(c, exec + "'[{\"name\":\"vip\",\"status\":\"active\"},{\"name\":\"old\",\"status\":\"active\"}]'", "Success"));
    StandIn.query(c, "INSERT INTO [#TempTags] (Name, Status) VALUES ('old', 'inactive')");
    StandIn.query(c, "INSERT INTO [#TempTags] (Name, Status) VALUES ('blue', 'active')");
    assertEquals("true", first(c, exec + "'#TempTags'", "Success"));
    String tags = StandIn.call("GET", "/3.0/lists/" + list + "/members/" + member, null).getJSONArray("tags").toString();
    assertEquals(List.of(true, false, true), List.of(tags.contains("vip"), tags.contains("old"), tags.contains("blue")));
  }

  @Test
  void queuesAMemberToAnAutomationEmailAndRemovesIt() throws Exception {
    String flow = StandIn.call("POST", "/3.0/automations", "{}").getString("id");
    String email = StandIn.call("POST", "/3.0/automations/" + flow + "/emails", "{}").getString("id");
    Context2 c = StandIn.connect();
    String queue = "/3.0/automations/" + flow + "/emails/" + email + "/queue";
    assertEquals("true", first(c, "EXEC AddToAutomationQueue WorkflowId = '" + flow + "', EmailId = '" + email + "', EmailAddress = 'queue@x.io'", "Success"));
    assertEquals("queue@x.io", StandIn.call("GET", queue, null).getJSONArray("queue").getJSONObject(0).get("email_address"));
    assertEquals("true", first(c, "EXEC RemoveFromAutomation WorkflowId = '" + flow + "', EmailAddress = 'queue@x.io'", "Success"));
    assertEquals(0, StandIn.call("GET", queue, null).getInt("total_items"));
  }

  @Test
  void readsTemplateContentAndSnapshotsASegment() throws Exception {
    String list = StandIn.createList("Procs Snapshots");
    StandIn.addMember(list, "snap@x.io", "subscribed");
    String segment = StandIn.call("POST", "/3.0/lists/" + list + "/segments", "{\"name\":\"S\",\"static_segment\":[\"snap@x.io\"]}").get("id").toString();
    String template = StandIn.call("POST", "/3.0/templates", "{\"name\":\"T\",\"html\":\"<div mc:edit=\\\"header\\\">Hello</div>\"}").get("id").toString();
    Context2 c = StandIn.connect();
    Object sections = first(c, "EXEC GetTemplateDefaultContent TemplateId = '" + template + "'", "Sections");
    assertEquals("Hello", new JSONObject((String) sections).get("header"));
    assertTrue(StandIn.column(StandIn.query(c, "SELECT Id FROM Templates"), "Id").contains(template));

    String keys = "ListId = '" + list + "', ListSegmentId = '" + segment + "'";
    Object snapshot = first(c, "EXEC CreateSegmentSnapshot " + keys, "SnapshotId");
    Result members = StandIn.query(c, "EXEC CreateSegmentSnapshotMembers " + keys + ", SnapshotId = '" + snapshot + "'");
    assertEquals(List.of("complete", "1", "true"), List.of(members.getRows().get(0)));
  }

  @Test
  void exportsTheAccountToAFileAStreamOrAsBase64(@TempDir Path dir) throws Exception {
    Context2 c = StandIn.connect();
    Object export = first(c, "EXEC CreateAccountExport IncludeStages = 'audiences,campaigns'", "ExportId");
    Path file = dir.resolve("export.zip");
    String download = "EXEC DownloadAccountExport ExportId = '" + export + "', ";
    assertEquals("True", first(c, download + "FileLocation = '" + file + "'", "Success"));
    try (ZipFile zip = new ZipFile(file.toFile())) {
      assertEquals(List.of("audiences.json", "campaigns.json"), zip.stream().map(ZipEntry::getName).toList());
    }
    Object data = first(c, download + "Encoding = 'BASE64'", "FileData");
    assertArrayEquals(Files.readAllBytes(file), Base64.getDecoder().decode((String) data));
    ByteArrayOutputStream stream = new ByteArrayOutputStream();
    assertEquals("True", call(c, "DownloadAccountExport", export, null, null, stream).getValue(0, "Success"));
    assertArrayEquals(Files.readAllBytes(file), stream.toByteArray());
  }
}
