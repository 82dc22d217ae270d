package PridaNex;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;
import org.junit.jupiter.api.Test;

class PagedCursorResultTest {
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
  void walksRowsThenEnds() throws Exception {
    PagedCursorResult c = new PagedCursorResult(null, null, source("p", 3));
    assertEquals(3, c.getRowCount());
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
    c.next();
    c.setSource(source("q", 1));
    assertEquals(List.of("p"), closed);
    assertTrue(c.next());
    assertEquals("q0.1", c.getValue(1));
    c.keepSourceOpen = true;
    c.setSource(null);
    assertEquals(List.of("p"), closed);
    assertEquals(0, c.getRowCount());
    assertFalse(c.next());
  }
}
