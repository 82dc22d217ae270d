package PridaNex;

import static org.junit.jupiter.api.Assertions.*;
import static PridaNex.SqlConditionTest.map;

import java.util.Iterator;
import org.junit.jupiter.api.Test;

class CriteriaMapTest {
  static final OptimizationMode MODE = OptimizationMode.ValuePropagation;

  @Test
  void intersectAndUnionKeepOneCriteriaPerColumn() throws Exception {
    CriteriaMap a = map("a", ComparisonOperator.EQUAL, 1);
    CriteriaMap b = map("B", ComparisonOperator.GREATER, 2);
    CriteriaMap both = a.intersect(b, MODE, null);
    assertEquals(2, both.size());
    assertEquals(CriteriaMap.Logic.AND, both.getMode());
    CriteriaMap either = a.union(b, MODE, null);
    assertEquals(CriteriaMap.Logic.MIXED, either.getMode());
    CriteriaMap sameColumn = a.union(map("A", ComparisonOperator.EQUAL, 2), MODE, null);
    assertEquals(1, sameColumn.size());
    assertEquals("a = 1 OR A = 2", sameColumn.firstEntry().getValue().getSql());
    assertThrows(IllegalStateException.class, () -> a.intersect(b, null, null));
  }

  @Test
  void resolveAndNegate() throws Exception {
    CriteriaMap a = map("a", ComparisonOperator.EQUAL, 1).intersect(map("a", ComparisonOperator.LESS_EQUAL, 4), MODE, null);
    assertEquals("a = 1", a.resolveAll(MODE, null).firstEntry().getValue().getSql());
    CriteriaMap two = map("a", ComparisonOperator.EQUAL, 1).intersect(map("b", ComparisonOperator.EQUAL, 2), MODE, null);
    CriteriaMap not = two.negateAll(MODE, null);
    assertEquals(CriteriaMap.Logic.OR, not.getMode());
    assertEquals("a <> 1", not.firstEntry().getValue().getSql());
  }

  @Test
  void pruneRemovesCriteriaWithoutItems() throws Exception {
    CriteriaMap m = map("a", ComparisonOperator.EQUAL, 1);
    ColumnRef b = SqlConditionTest.col("b");
    ColumnRef c = SqlConditionTest.col("c");
    ColumnCriteria noGroups = new ColumnCriteria(b, ComparisonOperator.EQUAL, 0);
    Iterator<CriteriaGroup> it = noGroups.iterator();
    it.next();
    it.remove();
    ColumnCriteria emptyGroup = new ColumnCriteria(c, ComparisonOperator.EQUAL, 0);
    emptyGroup.iterator().next().clear();
    m.put(b, noGroups);
    m.put(c, emptyGroup);
    assertSame(m, m.prune(MODE));
    assertEquals(1, m.size());
    assertEquals("a", m.firstKey().getColumnName());
    CriteriaMap only = new CriteriaMap(b, noGroups, SqlConditionTest.SCHEMA);
    assertNull(only.prune(MODE));
  }
}
