package PridaNex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Filters, paging, COUNT, child tables, search and parent lookups, through ConnectorFactory against the stand-in. */
class MailchimpSelectTest {
  static String big;
  static String small;
  static String empty;
  static String segA;
  static String segC;

  @BeforeAll
  static void seed() throws Exception {
    big = StandIn.createList("Select Big");
    small = StandIn.createList("Select Small");
    empty = StandIn.createList("Select Empty");
    HttpClient client = HttpClient.newHttpClient();
    for (int i = 0; i < 2500; i++) {
      String body = new JSONObject().put("email_address", String.format("user%04d@sel.example", i))
        .put("status", i % 5 == 0 ? "unsubscribed" : "subscribed").toString();
      client.send(HttpRequest.newBuilder(URI.create(StandIn.url() + "/3.0/lists/" + big + "/members"))
        .header("Authorization", "Basic " + java.util.Base64.getEncoder().encodeToString(("any:" + StandIn.API_KEY).getBytes()))
        .POST(HttpRequest.BodyPublishers.ofString(body)).build(), HttpResponse.BodyHandlers.discarding());
    }
    for (int i = 0; i < 3; i++) {
      StandIn.addMember(small, "small" + i + "@sel.example", "subscribed");
    }
    segA = segment(big, "SegA", "user0001@sel.example", "user0002@sel.example");
    segment(big, "SegB", "user0010@sel.example");
    segC = segment(small, "SegC", "small0@sel.example");
    StandIn.call("POST", "/3.0/lists/" + small + "/merge-fields", "{\"name\":\"City\",\"type\":\"text\",\"tag\":\"CITY\"}");
    for (String list : new String[] {big, small}) {
      StandIn.call("POST", "/3.0/campaigns", "{\"type\":\"regular\",\"recipients\":{\"list_id\":\"" + list + "\"}}");
    }
  }

  static String segment(String list, String name, String... emails) throws Exception {
    return String.valueOf(StandIn.call("POST", "/3.0/lists/" + list + "/segments",
      new JSONObject().put("name", name).put("static_segment", new JSONArray(emails)).toString()).get("id"));
  }

  static Result query(String connection, boolean concurrent, String sql) throws Exception {
    return StandIn.query(StandIn.connect("APIKey=" + StandIn.API_KEY + ";" + connection, concurrent), sql);
  }

  @Test
  void filtersGivePreciselyTheMatchingMembers() throws Exception {
    Result r = query("", false, "SELECT EmailAddress, Status FROM ListMembers WHERE ListId = '" + big
      + "' AND Status = 'unsubscribed' AND EmailAddress LIKE 'user001%'");
    assertEquals(List.of("user0010@sel.example", "user0015@sel.example"), StandIn.column(r, "EmailAddress"));
    r = query("", false, "SELECT EmailAddress, ListId FROM ListMembers WHERE ListId = '" + big + "' AND EmailAddress = 'user0007@sel.example'");
    assertEquals(List.of("user0007@sel.example"), StandIn.column(r, "EmailAddress"));
    assertEquals(List.of(big), StandIn.column(r, "ListId"));
    r = query("", false, "SELECT EmailAddress FROM ListMembers WHERE ListId = '" + big
      + "' AND (Status = 'cleaned' OR EmailAddress = 'user0003@sel.example')");
    assertEquals(List.of("user0003@sel.example"), StandIn.column(r, "EmailAddress"));
    assertEquals("2500", count("ListMembers WHERE ListId = '" + big + "' AND LastChanged > '2000-01-01'"));
    assertEquals("0", count("ListMembers WHERE ListId = '" + big + "' AND LastChanged <= '2000-01-01'"));
    assertEquals("3", count("ListMembers WHERE ListId IN ('" + small + "', '" + empty + "')"));
    assertEquals("2500", count("ListMembers WHERE ListId = '" + big + "' AND EmailAddress LIKE 'user%'"));
  }

  @Test
  void lookupsKeepTheGivenWorkflowAndSkipNegatedKeys() throws Exception {
    StandIn.call("POST", "/3.0/automations", "{}");
    String workflow = StandIn.call("POST", "/3.0/automations", "{\"recipients\":{\"list_id\":\"" + small + "\"}}").getString("id");
    String email = StandIn.call("POST", "/3.0/automations/" + workflow + "/emails", "{}").getString("id");
    StandIn.call("POST", "/3.0/automations/" + workflow + "/emails/" + email + "/queue", "{\"email_address\":\"small1@sel.example\"}");
    Result r = query("", false, "SELECT EmailAddress FROM AutomationEmailQueues WHERE WorkflowId = '" + workflow + "'");
    assertEquals(List.of("small1@sel.example"), StandIn.column(r, "EmailAddress"));
    r = query("", true, "SELECT Name FROM ListSegments WHERE NOT ListId = '" + big + "'");
    assertTrue(StandIn.column(r, "Name").contains("SegC") && !StandIn.column(r, "Name").contains("SegA"), StandIn.column(r, "Name").toString());
  }

  static String count(String from) throws Exception {
    Result r = query("", false, "SELECT COUNT(*) FROM " + from);
    assertEquals(List.of("count"), r.getColumnNames());
    return String.valueOf(r.getValue(0, "count"));
  }

  @Test
  void pagesReadEveryMemberInBothModes() throws Exception {
    for (boolean concurrent : new boolean[] {false, true}) {
      Result r = query("PageSize=1000", concurrent, "SELECT EmailAddress FROM ListMembers WHERE ListId = '" + big + "'");
      assertEquals(2500, new HashSet<Object>(StandIn.column(r, "EmailAddress")).size());
    }
    Result r = query("", false, "SELECT EmailAddress FROM ListMembers WHERE ListId = '" + big + "' LIMIT 5 OFFSET 10");
    assertEquals(emails(10, 11, 12, 13, 14), StandIn.column(r, "EmailAddress"));
    r = query("", false, "SELECT EmailAddress FROM ListMembers WHERE ListId = '" + big + "' AND Status = 'subscribed' LIMIT 5 OFFSET 10");
    assertEquals(emails(13, 14, 16, 17, 18), StandIn.column(r, "EmailAddress"));
    r = query("", false, "SELECT EmailAddress FROM ListMembers WHERE ListId = '" + big + "' AND EmailAddress LIKE 'user001%' LIMIT 2 OFFSET 1");
    assertEquals(emails(11, 12), StandIn.column(r, "EmailAddress"));
    r = query("PageSize=1", false, "SELECT Name FROM AudienceSegmentsInternal WHERE ListId = '" + big + "'");
    assertEquals(List.of("SegA", "SegB"), StandIn.column(r, "Name"));
    String conversation = StandIn.call("POST", "/3.0/conversations", "{}").getString("id");
    for (int i = 1; i <= 3; i++) {
      StandIn.call("POST", "/3.0/conversations/" + conversation + "/messages", "{\"message\":\"m" + i + "\"}");
    }
    r = query("PageSize=2", false, "SELECT Message FROM ConversationMessages WHERE ConversationId = '" + conversation + "'");
    assertEquals(List.of("m1", "m2", "m3"), StandIn.column(r, "Message"));
    Exception e = assertThrows(Exception.class, () -> query("PageSize=5000", false, "SELECT Id FROM Lists"));
    assertEquals("Invalid Pagesize: [5000]", e.getMessage());
  }

  static List<Object> emails(int... n) {
    List<Object> l = new ArrayList<Object>();
    for (int i : n) {
      l.add(String.format("user%04d@sel.example", i));
    }
    return l;
  }

  @Test
  void countComesFromTotalItemsOrTheRows() throws Exception {
    assertEquals("2500", count("ListMembers WHERE ListId = '" + big + "'"));
    Result r = query("", true, "SELECT COUNT(*) AS n FROM ListMembers_SelectBig");
    assertEquals(List.of("n"), r.getColumnNames());
    assertEquals("2500", r.getValue(0, "n"));
    JSONObject member = StandIn.call("GET", "/3.0/lists/" + big + "/members/user0042@sel.example", null);
    assertEquals("1", count("ListMembers WHERE ListId = '" + big + "' AND Id = '" + member.getString("id") + "'"));
    r = query("", false, "SELECT EmailAddress FROM ListMembers WHERE ListId = '" + big + "' AND ContactId = '"
      + member.getString("contact_id") + "' LIMIT 1");
    assertEquals(List.of("user0042@sel.example"), StandIn.column(r, "EmailAddress"));
    String unique = StandIn.call("GET", "/3.0/lists/" + big + "/members/user0002@sel.example", null).getString("unique_email_id");
    assertEquals("1", count("ListSegmentMembers WHERE ListId = '" + big + "' AND SegmentId = '" + segA + "' AND UniqueEmailId = '" + unique + "'"));
    assertEquals("0", count("Campaigns WHERE Id = 'nosuchcampaign'"));
  }

  @Test
  void childTablesTakeTheirParentKey() throws Exception {
    Result r = query("", false, "SELECT Name, ListId FROM ListSegments WHERE ListId = '" + big + "'");
    assertEquals(List.of("SegA", "SegB"), StandIn.column(r, "Name"));
    r = query("", false, "SELECT Name FROM ListSegments WHERE ListId = '" + big + "' AND Id = '" + segA + "'");
    assertEquals(List.of("SegA"), StandIn.column(r, "Name"));
    r = query("", false, "SELECT Tag, ListId FROM ListMergeFields_SelectSmall");
    assertEquals(List.of("CITY"), StandIn.column(r, "Tag"));
    assertEquals(List.of(small), StandIn.column(r, "ListId"));
    String workflow = StandIn.call("POST", "/3.0/automations", "{\"recipients\":{\"list_id\":\"" + small + "\"}}").getString("id");
    StandIn.call("POST", "/3.0/automations/" + workflow + "/emails", "{}");
    String second = StandIn.call("POST", "/3.0/automations/" + workflow + "/emails", "{}").getString("id");
    r = query("", false, "SELECT Id FROM AutomationEmails WHERE WorkflowId = '" + workflow + "' LIMIT 1 OFFSET 1");
    assertEquals(List.of(second), StandIn.column(r, "Id"));
    String first = StandIn.call("GET", "/3.0/automations?count=1", null).getJSONArray("automations").getJSONObject(0).getString("id");
    r = query("", false, "SELECT Id, WorkflowId FROM AutomationEmails");
    assertEquals(StandIn.call("GET", "/3.0/automations/" + first + "/emails", null).getInt("total_items"), r.getRowCount());
    r = query("", false, "SELECT EmailAddress FROM ListMembers_SelectSmall WHERE EmailAddress LIKE 'small%'");
    assertEquals(List.of("small0@sel.example", "small1@sel.example", "small2@sel.example"), StandIn.column(r, "EmailAddress"));
  }

  @Test
  void concurrentConnectionLooksUpParentsOfEveryList() throws Exception {
    Set<String> found = new HashSet<String>();
    Context2 c = StandIn.connect("APIKey=" + StandIn.API_KEY + ";TransactionalAPIKey=" + StandIn.TX_KEY, true);
    StandIn.query(c, "SELECT COUNT(*) FROM Messages");
    Result r = StandIn.query(c, "SELECT ListId, SegmentId, EmailAddress FROM ListSegmentMembers");
    for (int i = 0; i < r.getRowCount(); i++) {
      found.add(r.getValue(i, "SegmentId") + " " + r.getValue(i, "EmailAddress"));
    }
    assertTrue(found.containsAll(Set.of(segA + " user0001@sel.example", segA + " user0002@sel.example", segC + " small0@sel.example")), found.toString());
    r = query("", true, "SELECT ListId FROM ListSegments");
    assertTrue(StandIn.column(r, "ListId").containsAll(List.of(big, small)));
    r = query("", true, "SELECT EmailAddress, ListId FROM ListMembers WHERE EmailAddress LIKE 'small1%'");
    assertEquals(List.of(small), StandIn.column(r, "ListId"));
  }

  @Test
  void onlyCountIsPushedAndAggregatesSeeEveryRow() throws Exception {
    assertEquals(count("Lists"), query("", false, "SELECT Name, COUNT(*) FROM Lists LIMIT 1").getValue(0, "count"));
    assertEquals("500", count("ListMembers WHERE ListId = '" + big + "' AND Status = 'unsubscribed' LIMIT 1"));
    assertEquals(1, query("", false, "SELECT UPPER(Name) FROM Lists LIMIT 1").getRowCount());
  }
}
