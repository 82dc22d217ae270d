package PridaNex;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.ByteArrayInputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.zip.ZipInputStream;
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
    Result called = c.execute(c.prepare(new Statement("CALL ScheduleCampaign(?, ?, ?, ?, ?)", p, null, null)), p, 0);
    assertEquals(List.of("Success"), called.getColumnNames());
    JSONObject batch = StandIn.call("GET", "/3.0/campaigns/" + id, null).getJSONObject("batch_delivery");
    assertEquals(List.of(5, 2), List.of(batch.getInt("batch_delay"), batch.getInt("batch_count")));

    assertEquals("Either Timewarp or BatchCount and BatchDelay can be specified, not both.",
      message(c, "EXEC ScheduleCampaign CampaignID = '" + id + "', ScheduleTime = '2027-03-01', Timewarp = 'true', BatchCount = 3"));
    assertEquals("The CampaignID must be specified", message(c, "EXEC ScheduleCampaign ScheduleTime = '2027-03-01'"));
  }

  @Test
  void sendsTestEmailsAndRunsActionsByCampaignStatus() throws Exception {
    String id = campaign(StandIn.createList("Procs Actions"));
    Context2 c = StandIn.connect();
    assertEquals("true", first(c, "EXEC SendTestEmail CampaignID = '" + id + "', TestEmails = 'ann@example.com, bob@example.com', SendType = 'HTML'", "Success"));
    JSONObject stored = StandIn.call("GET", "/3.0/campaigns/" + id, null);
    assertEquals(List.of("ann@example.com", "bob@example.com"), stored.getJSONArray("test_emails_sent").toList());
    assertEquals("html", stored.getString("test_send_type"));
    // a campaign not yet sent cannot be paused: the API's error gives a false Success
    assertEquals("false", first(c, "EXEC PauseRSSCampaign CampaignID = '" + id + "'", "Success"));
    assertEquals("true", first(c, "EXEC SendCampaign CampaignID = '" + id + "'", "Success"));
    assertEquals("sent", StandIn.call("GET", "/3.0/campaigns/" + id, null).getString("status"));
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
    List<Object> names = new ArrayList<Object>();
    for (Object t : StandIn.call("GET", "/3.0/lists/" + list + "/members/" + member, null).getJSONArray("tags")) {
      names.add(((JSONObject) t).get("name"));
    }
    assertEquals(List.of("vip", "blue"), names);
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
    assertEquals(1, StandIn.call("GET", "/3.0/automations/" + flow + "/removed-subscribers", null).getInt("total_items"));
  }

  @Test
  void readsTemplateContentAndSnapshotsASegment() throws Exception {
    String list = StandIn.createList("Procs Snapshots");
    StandIn.addMember(list, "snap@example.com", "subscribed");
    String segment = StandIn.call("POST", "/3.0/lists/" + list + "/segments", "{\"name\":\"S\",\"static_segment\":[\"snap@example.com\"]}").get("id").toString();
    String template = StandIn.call("POST", "/3.0/templates", "{\"name\":\"T\",\"html\":\"<div mc:edit=\\\"header\\\">Hello</div>\"}").get("id").toString();
    Context2 c = StandIn.connect();
    Result content = StandIn.query(c, "EXEC GetTemplateDefaultContent TemplateId = '" + template + "'");
    assertEquals(List.of("Sections", "Success"), content.getColumnNames());
    assertEquals("Hello", new JSONObject((String) content.getValue(0, "Sections")).get("header"));

    String keys = "ListId = '" + list + "', ListSegmentId = '" + segment + "'";
    Object snapshot = first(c, "EXEC CreateSegmentSnapshot " + keys, "SnapshotId");
    Result members = StandIn.query(c, "EXEC CreateSegmentSnapshotMembers " + keys + ", SnapshotId = '" + snapshot + "'");
    assertEquals(List.of("complete", "1", "true"), List.of(members.getRows().get(0)));
    assertEquals("The following params cannot be empty or null : SnapshotId.", message(c, "EXEC CreateSegmentSnapshotMembers " + keys));
  }

  @Test
  void exportsTheAccountToAFileOrAsBase64(@TempDir Path dir) throws Exception {
    Context2 c = StandIn.connect();
    Result export = StandIn.query(c, "EXEC CreateAccountExport IncludeStages = 'audiences,campaigns'");
    assertEquals("true", export.getValue(0, "Success"));
    Path file = dir.resolve("export.zip");
    String download = "EXEC DownloadAccountExport ExportId = '" + export.getValue(0, "ExportId") + "', ";
    assertEquals("True", first(c, download + "FileLocation = '" + file + "'", "Success"));
    List<String> entries = new ArrayList<String>();
    try (ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(Files.readAllBytes(file)))) {
      for (java.util.zip.ZipEntry e; (e = zip.getNextEntry()) != null; ) {
        entries.add(e.getName());
      }
    }
    assertEquals(List.of("audiences.json", "campaigns.json"), entries);
    Object data = first(c, download + "Encoding = 'BASE64'", "FileData");
    assertArrayEquals(Files.readAllBytes(file), Base64.getDecoder().decode((String) data));
  }
}
