package PridaNex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import org.junit.jupiter.api.Test;

/** Connect, list tables and SELECT rows, through ConnectorFactory against the stand-in server. */
class MailchimpConnectTest {
  @Test
  void listsTablesAndSelectsListsAndMembers() throws Exception {
    String customers = StandIn.createList("Connect Customers");
    String readers = StandIn.createList("Connect Readers");
    StandIn.addMember(customers, "ann@example.com", "subscribed");
    StandIn.addMember(customers, "bob@example.com", "unsubscribed");
    Context2 c = StandIn.connect();

    List<String> names = new ArrayList<String>();
    for (TableInfo t : c.getTables(null, null, null, null)) {
      names.add(t.getSchema() + "." + t.getName());
    }
    assertTrue(names.containsAll(List.of("Marketing.Lists", "Marketing.Campaigns", "Transactional.Messages",
      "Marketing.ListMembers_ConnectCustomers", "Marketing.ListMergeFields_ConnectReaders")), names.toString());

    Result lists = StandIn.query(c, "SELECT Id, Name FROM Lists");
    assertEquals(List.of("Id", "Name"), lists.getColumnNames());
    assertTrue(StandIn.column(lists, "Id").containsAll(List.of(customers, readers)));

    Result members = StandIn.query(c, "SELECT * FROM ListMembers WHERE ListId = '" + customers + "'");
    assertEquals(List.of("ann@example.com", "bob@example.com"), StandIn.column(members, "EmailAddress"));
    assertEquals(List.of("subscribed", "unsubscribed"), StandIn.column(members, "Status"));
    assertEquals(List.of(customers, customers), StandIn.column(members, "ListId"));

    Result child = StandIn.query(c, "SELECT EmailAddress FROM ListMembers_ConnectCustomers WHERE Status = 'subscribed'");
    assertEquals(List.of("ann@example.com"), StandIn.column(child, "EmailAddress"));
  }

  @Test
  void aKeyWithoutDataCenterIsRefused() throws Exception {
    Exception e = assertThrows(Exception.class, () -> StandIn.query(StandIn.connect("APIKey=nodatacenter", false), "SELECT Id FROM Lists"));
    assertTrue(e.getMessage().startsWith("Failed to get data center from API key."), e.getMessage());
  }

  @Test
  void aSchemaQualifiedNameReadsThatSchemasTable() throws Exception {
    StandIn.call("POST", "/api/1.0/templates/add.json", "{\"key\":\"" + StandIn.TX_KEY + "\",\"name\":\"Qualified\"}");
    Context2 c = StandIn.connect();
    assertTrue(StandIn.column(StandIn.query(c, "SELECT Name FROM Transactional.Templates"), "Name").contains("Qualified"));
    assertTrue(!StandIn.column(StandIn.query(c, "SELECT Name FROM Marketing.Templates"), "Name").contains("Qualified"));
  }

  @Test
  void anUnknownTableIsReported() throws Exception {
    Exception e = assertThrows(Exception.class, () -> StandIn.query(StandIn.connect(), "SELECT * FROM NoSuchTable"));
    assertEquals("Table [NoSuchTable] not found.", e.getMessage());
  }
}
