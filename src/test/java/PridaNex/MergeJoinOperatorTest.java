package PridaNex;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;
import org.junit.jupiter.api.Test;

class MergeJoinOperatorTest {
  static final TableName LISTS = new TableName("Lists", 0);
  static final TableName MEMBERS = new TableName("Members", 1);

  static NodeList row(Object... values) {
    NodeList r = new NodeList();
    for (Object v : values)
      r.add(v);
    return r;
  }

  /** Members.ListId = Lists.Id, with Lists.Id the master key. */
  static MergeJoinOperator operator(JoinType type) throws Exception {
    ColumnKey listId = new ColumnKey(LISTS, "Id", 0, false);
    ColumnRef memberList = new ColumnRef(new ColumnKey(MEMBERS, "ListId", 0, false));
    CriteriaMap on = new CriteriaMap(memberList, new ColumnCriteria(memberList, ComparisonOperator.EQUAL,
        new ColumnRef(listId)), new TableSchema());
    MergeJoinOperator join = new MergeJoinOperator(List.of(new ColumnKey(LISTS, "id", 0, false)), null);
    join.setJoinType(type);
    join.initializeMergeJoin(on, 2);
    return join;
  }

  static final List<NodeList> LEFT = List.of(row(1, "a"), row(2, "b"), row(3, "c"));
  static final List<NodeList> RIGHT = List.of(row(2, "x"), row(3, "y"), row(9, "w"), row(3, "z"), row(null, "n"));

  @Test
  void joinsMatchingPairs() throws Exception {
    assertEquals(List.of(row(2, "b", 2, "x"), row(3, "c", 3, "y"), row(3, "c", 3, "z")),
        operator(JoinType.INNER).join(LEFT, RIGHT));
    assertEquals(List.of(row(1, "a", null, null), row(2, "b", 2, "x"), row(3, "c", 3, "y"), row(3, "c", 3, "z")),
        operator(JoinType.LEFT).join(LEFT, RIGHT));
  }

  @Test
  void unmatchedMasterKeyFails() {
    ColumnRef other = new ColumnRef(new ColumnKey(MEMBERS, "Email", 1, false));
    CriteriaMap on = new CriteriaMap(other, new ColumnCriteria(other, ComparisonOperator.EQUAL,
        new ColumnRef(new ColumnKey(LISTS, "Name", 1, false))), new TableSchema());
    MergeJoinOperator join = new MergeJoinOperator(List.of(new ColumnKey(LISTS, "Id", 0, false)), null);
    Exception e = assertThrows(Exception.class, () -> join.initializeMergeJoin(on, 2));
    assertEquals("Master keys cannot be joined by merge join", e.getMessage());
    assertThrows(Exception.class, () -> join.initializeMergeJoin(null, 2));
  }
}
