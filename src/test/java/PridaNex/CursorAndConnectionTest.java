package PridaNex;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;
import org.junit.jupiter.api.Test;

class CursorAndConnectionTest {
  final List<String> closed = new ArrayList<String>();

  RowSource source(String name, int rows) {
    return new RowSource() {
      public int size() {
        return rows;
      }

      public Object get(int row, int column) throws ConnectorException {
        if (row >= rows || column > 1)
          throw new ConnectorException("no cell " + row + "," + column);
        return name + row + "." + column;
      }

      public void close() {
        closed.add(name);
      }
    };
  }

  @Test
  void cursorWalksRowsThenEnds() throws Exception {
    PagedCursorResult c = new PagedCursorResult(null, null, source("p", 3));
    List<Object> seen = new ArrayList<Object>();
    while (c.next())
      seen.add(c.getValue(0) + "|" + c.getValue(1));
    assertEquals(List.of("p0.0|p0.1", "p1.0|p1.1", "p2.0|p2.1"), seen);
    assertFalse(c.next());
  }

  @Test
  void swappingTheSourceClosesUnlessKeptOpenAndRewinds() throws Exception {
    PagedCursorResult c = new PagedCursorResult(null, null, source("p", 2));
    c.next();
    c.setSource(source("q", 1));
    assertTrue(c.next());
    assertEquals("q0.1", c.getValue(1));
    c.keepSourceOpen = true;
    c.setSource(null);
    assertEquals(List.of("p"), closed);
    assertFalse(c.next());
  }

  @Test
  void connectionForwardsToTheDelegateOrAnswersEmpty() throws Exception {
    DelegatingConnection empty = new DelegatingConnection(null, null) { };
    assertEquals(0, empty.getTables(null, null, "%", null).length);
    TableInfo[] tables = {new TableInfo(null, null, "t", "TABLE", java.util.Map.of())};
    DelegatingConnection inner = new DelegatingConnection(null, null) {
      public TableInfo[] getTables(String c, String s, String t, String[] types) {
        return tables;
      }
    };
    DelegatingConnection outer = new DelegatingConnection(null, inner) { };
    assertSame(tables, outer.getTables(null, null, "%", null));
    assertSame(inner, outer.getDelegate());
  }

  @Test
  void oracleDriverAndLists() {
    assertEquals("oracle.jdbc.driver.OracleDriver", new OracleJdbcProvider().getDriverClassName());
    ResizableList l = new ResizableList();
    l.add(new ListEntry("a"));
    l.resize(3);
    ResizableList copy = (ResizableList) l.clone();
    assertEquals("a", copy.get(0).getValue());
    assertNotSame(l.get(0), copy.get(0));
    assertNull(copy.get(2));
    l.resize(1);
    assertEquals(1, l.size());
  }
}
