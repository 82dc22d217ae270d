package PridaNex;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Base64;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import org.json.JSONObject;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Issue 6: the stored procedures of MailchimpRequestHandler, through ConnectorFactory against the stand-in server. */
class MailchimpProceduresTest {
  private static String campaign(String list) throws Exception {
    return StandIn.call("POST", "/3.0/campaigns", "{\"type\":\"regular\",\"recipients\":{\"list_id\":\"" + list + "\"}}").getString("id");
  }

  private static Object first(Context2 c, String sql, String column) throws Exception {
    return StandIn.query(c, sql).getValue(0, column);
  }

  private static String message(Context2 c, String sql) {
    return assertThrows(Exception.class, () -> StandIn.query(c, sql)).getMessage();
  }

  @Test
  void schedulesACampaignByTheScheduleRules() throws Exception {
    String id = campaign(StandIn.createList("Procs Schedule"));
    Context2 c = StandIn.connect();
    assertEquals("true", first(c, "EXEC ScheduleCampaign CampaignID = '" + id + "', ScheduleTime = '2027-01-05 10:15:00'", "Success"));
    JSONObject stored = StandIn.call("GET", "/3.0/campaigns/" + id, null);
    assertEquals("schedule", stored.getString("status"));
    assertEquals("2027-01-05T10:15:00+00:00", stored.getString("send_time"));
    assertFalse(stored.getJSONObject("settings").getBoolean("timewarp"));

    assertEquals("true", first(c, "EXEC UnscheduleCampaign CampaignID = '" + id + "'", "Success"));
    ResizableList p = new ResizableList();
    for (String v : new String[] {id, "2027-02-01T08:00:00Z", null, "2", "5"}) {
      p.add(new ListEntry(v));
    }
    c.execute(c.prepare(new Statement("CALL ScheduleCampaign(?, ?, ?, ?, ?)", p, null, null)), p, 0);
    JSONObject batch = StandIn.call("GET", "/3.0/campaigns/" + id, null).getJSONObject("batch_delivery");
    assertEquals(List.of(5, 2), List.of(batch.getInt("batch_delay"), batch.getInt("batch_count")));

    assertEquals("Either Timewarp or BatchCount and BatchDelay can be specified, not both.",
      message(c, "EXEC ScheduleCampaign CampaignID = '" + id + "', ScheduleTime = '2027-03-01', Timewarp = 'true', BatchCount = 3"));
    assertEquals("The CampaignID must be specified", message(c, "EXEC ScheduleCampaign ScheduleTime = '2027-03-01'"));
  }

  @Test
  void sendsTestEmailsAndFailsAnActionTheStatusForbids() throws Exception {
    String id = campaign(StandIn.createList("Procs Actions"));
    Context2 c = StandIn.connect();
    assertEquals("true", first(c, "EXEC SendTestEmail CampaignID = '" + id + "', TestEmails = 'ann@example.com, bob@example.com', SendType = 'HTML'", "Success"));
    assertEquals(List.of("ann@example.com", "bob@example.com"), StandIn.call("GET", "/3.0/campaigns/" + id, null).getJSONArray("test_emails_sent").toList());
    // a campaign not yet sent cannot be paused: the API's error gives a false Success
    assertEquals("false", first(c, "EXEC PauseRSSCampaign CampaignID = '" + id + "'", "Success"));
  }

  @Test
  void addsAndRemovesMemberTagsAsJsonOrFromATempTable() throws Exception {
    String list = StandIn.createList("Procs Tags");
    String member = StandIn.addMember(list, "tags@example.com", "subscribed");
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
    String list = StandIn.createList("Procs Automation");
    StandIn.addMember(list, "queue@example.com", "subscribed");
    String flow = StandIn.call("POST", "/3.0/automations", "{\"recipients\":{\"list_id\":\"" + list + "\"}}").getString("id");
    String email = StandIn.call("POST", "/3.0/automations/" + flow + "/emails", "{}").getString("id");
    Context2 c = StandIn.connect();
    String queue = "/3.0/automations/" + flow + "/emails/" + email + "/queue";
    assertEquals("true", first(c, "EXEC AddToAutomationQueue WorkflowId = '" + flow + "', EmailId = '" + email + "', EmailAddress = 'queue@example.com'", "Success"));
    assertEquals("queue@example.com", StandIn.call("GET", queue, null).getJSONArray("queue").getJSONObject(0).get("email_address"));
    assertEquals("true", first(c, "EXEC RemoveFromAutomation WorkflowId = '" + flow + "', EmailAddress = 'queue@example.com'", "Success"));
    assertEquals(0, StandIn.call("GET", queue, null).getInt("total_items"));
  }

  @Test
  void readsTemplateContentAndSnapshotsASegment() throws Exception {
    String list = StandIn.createList("Procs Snapshots");
    StandIn.addMember(list, "snap@example.com", "subscribed");
    String segment = StandIn.call("POST", "/3.0/lists/" + list + "/segments", "{\"name\":\"S\",\"static_segment\":[\"snap@example.com\"]}").get("id").toString();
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
  void exportsTheAccountToAFileOrAsBase64(@TempDir Path dir) throws Exception {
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
  }
}
