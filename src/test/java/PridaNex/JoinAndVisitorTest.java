package PridaNex;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Arrays;
import java.util.List;
import org.junit.jupiter.api.Test;

class JoinAndVisitorTest {
  static final TableName LISTS = new TableName("Lists", 0);
  static final TableName MEMBERS = new TableName("Members", 1);

  static NodeList row(Object... values) {
    NodeList r = new NodeList();
    r.addAll(Arrays.asList(values));
    return r;
  }

  static MergeJoinOperator join(String rightColumn, JoinType type) throws Exception {
    ColumnRef right = new ColumnRef(new ColumnKey(MEMBERS, rightColumn, 0, false));
    ColumnRef left = new ColumnRef(new ColumnKey(LISTS, rightColumn.equals("ListId") ? "Id" : "Name", 0, false));
    MergeJoinOperator join = new MergeJoinOperator(List.of(new ColumnKey(LISTS, "id", 0, false)), null);
    join.setJoinType(type);
    join.initializeMergeJoin(new CriteriaMap(right, new ColumnCriteria(right, ComparisonOperator.EQUAL, left), new TableSchema()), 2);
    return join;
  }

  @Test
  void mergeJoinReturnsTheMatchingPairs() throws Exception {
    List<NodeList> left = List.of(row(1, "a"), row(2, "b"), row(3, "c"));
    List<NodeList> right = List.of(row(2, "x"), row(3, "y"), row(9, "w"), row(3, "z"), row(null, "n"));
    assertEquals(List.of(row(2, "b", 2, "x"), row(3, "c", 3, "y"), row(3, "c", 3, "z")), join("ListId", JoinType.INNER).join(left, right));
    assertEquals(row(1, "a", null, null), join("ListId", JoinType.LEFT).join(left, right).get(0));
    JoinOperator nested = new JoinOperator(null);
    nested.setJoinType(JoinType.LEFT);
    assertEquals(List.of(row(1, "a", null, null)), nested.join(List.of(row(1, "a")), right));
    Exception e = assertThrows(Exception.class, () -> join("Email", JoinType.INNER));
    assertEquals("Master keys cannot be joined by merge join", e.getMessage());
  }

  static ResultWrapper visit(String table) throws Exception {
    QueryStatement s = new QueryStatement((SqlCommand) null);
    s.table = table == null ? null : new TableRef(null, null, table);
    return (ResultWrapper) new FilterableVisitor(q -> null).execute(new Request(null, new Query(s)));
  }

  @Test
  void visitorFindsSupportedTables() throws Exception {
    TypeMapper.register("Lists");
    ResultWrapper w = visit("LISTS");
    assertTrue(w.isMatched() && !w.isUnfiltered());
    w = visit("Other");
    assertFalse(w.isMatched() || w.isUnfiltered());
    assertTrue(visit(null).isUnfiltered());
  }

  @Test
  void sortedItemMapOrdersByNameThenOwner() {
    SortedItemMap m = new SortedItemMap();
    ColumnKey b1 = new ColumnKey(new TableName("T", 1), "b", 0, false);
    ColumnKey a2 = new ColumnKey(new TableName("T", 2), "a", 0, false);
    ColumnKey a1 = new ColumnKey(new TableName("U", 1), "a", 0, false);
    for (ColumnKey k : List.of(b1, a2, a1))
      m.put(k, k);
    assertArrayEquals(new Object[] {a1, a2, b1}, m.keySet().toArray());
    assertSame(a2, m.get(new ColumnKey(new TableName("X", 2), "a", 5, false)));
    ColumnKey d1 = new ColumnKey(new TableName("U", 1), "a", 0, true);
    ColumnKey d2 = new ColumnKey(new TableName("U", 1), "a", 0, true);
    m.put(d1, d1);
    m.put(d2, d2);
    assertEquals(5, m.size());
    assertSame(d1, m.get(d1));
    assertSame(a1, m.get(new ColumnKey(new TableName("U", 1), "a", 0, false)));
    assertSame(d2, m.remove(d2));
    assertFalse(m.containsKey(d2));
  }
}
