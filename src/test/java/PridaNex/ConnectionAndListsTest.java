package PridaNex;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class ConnectionAndListsTest {
  static class Wrapper extends DelegatingConnection {
    Wrapper(Context2 delegate) {
      super(null, delegate);
    }
  }

  @Test
  void forwardsToTheDelegateOrAnswersEmpty() throws Exception {
    Wrapper empty = new Wrapper(null);
    assertTrue(empty.getAutoCommit());
    assertEquals(0, empty.getTables(null, null, "%", null).length);
    assertNull(empty.getKeyColumns(null, null, "t"));
    assertNull(empty.execute(null, null, 0));
    empty.commit();
    empty.dispose();
    TableInfo[] tables = {new TableInfo()};
    Result r = new Result();
    boolean[] disposed = {false};
    class Inner extends Wrapper implements Disposable {
      Inner() {
        super(null);
      }

      public TableInfo[] getTables(String c, String s, String t, String[] types) {
        return tables;
      }

      public Result execute(Request q, ResizableList p, int timeout) {
        return r;
      }

      public boolean getAutoCommit() {
        return false;
      }

      public void dispose() {
        disposed[0] = true;
      }
    }
    Inner inner = new Inner();
    Wrapper outer = new Wrapper(inner);
    assertSame(tables, outer.getTables(null, null, "%", null));
    assertSame(r, outer.execute(null, null, 0));
    assertFalse(outer.getAutoCommit());
    assertSame(inner, outer.getDelegate());
    outer.dispose();
    assertTrue(disposed[0]);
  }

  @Test
  void oracleDriver() {
    OracleJdbcProvider p = new OracleJdbcProvider();
    assertEquals("oracle.jdbc.driver.OracleDriver", p.getDriverClassName());
    assertNotSame(p, p.newInstance());
  }

  @Test
  void listsCloneDeepAndResize() {
    ResizableList l = new ResizableList();
    l.add(new ListEntry("a"));
    l.resize(3);
    assertEquals(3, l.size());
    ResizableList copy = (ResizableList) l.clone();
    assertEquals(3, copy.size());
    assertNotSame(l.get(0), copy.get(0));
    assertEquals("a", copy.get(0).getValue());
    assertNull(copy.get(2));
    l.resize(1);
    assertEquals(1, l.size());
    CloneableList<Object> c = new CloneableList<Object>();
    c.add(new ParamValue("?"));
    c.add("s");
    c.add(null);
    CloneableList<?> cc = (CloneableList<?>) c.clone();
    assertNotSame(c.get(0), cc.get(0));
    assertSame(c.get(1), cc.get(1));
    cc.removeAt(0);
    assertEquals(2, cc.size());
  }
}
