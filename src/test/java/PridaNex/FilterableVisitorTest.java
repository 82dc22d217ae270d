package PridaNex;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class FilterableVisitorTest {
  static Request request(String table) throws Exception {
    DropTableStatement command = new DropTableStatement();
    SqlStatement s = new CallStatement(command);
    s.table = table == null ? null : new TableRef(null, null, table);
    return new Request(new Statement("SELECT", null, null, null), new Query(s));
  }

  @Test
  void findsSupportedTables() throws Exception {
    Result r = new Result();
    ResultSource delegate = q -> r;
    TypeMapper.register("Lists");
    ResultWrapper w = (ResultWrapper) new FilterableVisitor(delegate).execute(request("LISTS"));
    assertTrue(w.isMatched());
    assertFalse(w.isUnfiltered());
    assertSame(r, w.execute(null));
    w = (ResultWrapper) new FilterableVisitor(delegate).execute(request("Other"));
    assertFalse(w.isMatched());
    assertFalse(w.isUnfiltered());
    w = (ResultWrapper) new FilterableVisitor(delegate).execute(request(null));
    assertFalse(w.isMatched());
    assertTrue(w.isUnfiltered());
    FilterableVisitor v = new FilterableVisitor(delegate);
    assertFalse(v.visitSubQuery(new SubQuery(new TableRef(null, null, "lists")), null));
    assertTrue(((ResultWrapper) v.execute(request(null))).isMatched());
  }

  @Test
  void sortedItemMapOrdersByNameThenOwner() {
    SortedItemMap m = new SortedItemMap();
    ColumnKey b1 = new ColumnKey(new TableName("T", 1), "b", 0, false);
    ColumnKey a2 = new ColumnKey(new TableName("T", 2), "a", 0, false);
    ColumnKey a1 = new ColumnKey(new TableName("U", 1), "a", 0, false);
    m.put(b1, b1);
    m.put(a2, a2);
    m.put(a1, a1);
    assertArrayEquals(new Object[] {a1, a2, b1}, m.keySet().toArray());
    assertSame(a2, m.get(new ColumnKey(new TableName("X", 2), "a", 5, false)));
    ColumnKey d = new ColumnKey(new TableName("T", 1), "b", 0, true);
    m.put(d, d);
    assertEquals(4, m.size());
    assertNull(m.get(d));
  }
}
