package PridaNex;

import static org.junit.jupiter.api.Assertions.*;
import static PridaNex.ComparisonOperator.*;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import org.junit.jupiter.api.Test;

class SqlConditionTest {
  static final TableSchema SCHEMA = new TableSchema();
  static final OptimizationMode MODE = OptimizationMode.ValuePropagation;
  static final List<String> LOG = new ArrayList<String>();
  static final ExpressionNode NODE = new ExpressionNode(null, new Session() {
    public String resolveProperty(String key) {
      return null;
    }

    public void log(int level, LogSources source, String message) {
      LOG.add(level + " " + source + " " + message);
    }
  });

  static ColumnRef col(String name) {
    return new ColumnRef(new ColumnKey(new TableName("T", 0), name, 0, false));
  }

  static CriteriaMap map(String column, ComparisonOperator op, Object value) {
    ColumnRef c = col(column);
    return new CriteriaMap(c, new ColumnCriteria(c, op, value), SCHEMA);
  }

  static SqlCondition atom(String column, ComparisonOperator op, Object value) {
    CriteriaMap m = map(column, op, value);
    return new SqlCondition(true, m.firstEntry().getValue().getSql(), null, false, m);
  }

  static SqlCondition and(SqlCondition a, SqlCondition b) throws Exception {
    List<SqlCondition> out = new ArrayList<SqlCondition>();
    a.andInto(b, out, NODE);
    assertEquals(1, out.size());
    return out.get(0);
  }

  @Test
  void andOfTwoValuesOfOneColumnIsFalse() throws Exception {
    LOG.clear();
    SqlCondition c = and(atom("a", EQUAL, 1), atom("a", EQUAL, 2));
    assertTrue(c.isFalse());
    assertEquals("(a = 1 AND a = 2)", c.getSql());
    assertEquals(List.of("2 SQL " + Messages.CONTRADICTION), LOG);
    assertTrue(and(atom("a", EQUAL, 5), atom("a", LESS, 3)).isFalse());
    c = and(atom("a", EQUAL, 1), atom("b", EQUAL, "x'"));
    assertTrue(c.isUnknown());
    assertEquals("(a = 1) AND (b = 'x''')", c.getSql());
  }

  @Test
  void orOfTwoValuesIsOneCriteriaThatAndExpands() throws Exception {
    SqlCondition c = atom("a", EQUAL, 1).orWith(atom("a", EQUAL, 2), true, NODE);
    assertEquals("(a = 1 OR a = 2)", c.getSql());
    List<SqlCondition> out = new ArrayList<SqlCondition>();
    c.andInto(atom("b", EQUAL, 3), out, NODE);
    assertEquals(2, out.size());
    assertEquals("(a = 1) AND (b = 3)", out.get(0).getSql());
    assertEquals("(a = 2) AND (b = 3)", out.get(1).getSql());
  }

  @Test
  void constantsAndContradictions() throws Exception {
    SqlCondition t = new SqlCondition(true, "1=1", true, false, null);
    SqlCondition f = new SqlCondition(true, "1=0", false, false, null);
    SqlCondition a = atom("a", EQUAL, 1);
    assertTrue(and(t, f).isFalse());
    assertSame(a, and(t, a));
    assertSame(a, f.orWith(a, true, NODE));
    assertTrue(a.orWith(t, true, NODE).isTrue());
    assertNull(new SqlCondition(true, "x", null, true, null).orWith(a, false, NODE));
    SqlCondition f1 = new SqlCondition(true, "a=1 AND a=2", null, false, map("a", EQUAL, 1).intersect(map("a", EQUAL, 2), MODE, null));
    assertTrue(f1.orWith(f1, true, NODE).isFalse());
  }

  @Test
  void notNegatesTheCriteria() throws Exception {
    SqlCondition n = atom("a", EQUAL, 1).negate(NODE);
    assertEquals("(a <> 1)", n.getSql());
    assertTrue(and(n, atom("a", EQUAL, 1)).isFalse());
    SqlCondition or = atom("a", EQUAL, 1).orWith(atom("a", EQUAL, 2), true, NODE);
    assertEquals("(a <> 1 AND a <> 2)", or.negate(NODE).getSql());
    assertTrue(new SqlCondition(true, "1=1", true, false, null).negate(NODE).isFalse());
    assertTrue(new SqlCondition(false, "x = 1", null, false, null).negate(NODE).isTrue());
  }

  @Test
  void criteriaMapModes() throws Exception {
    CriteriaMap a = map("a", EQUAL, 1);
    CriteriaMap b = map("B", GREATER, 2);
    assertEquals(CriteriaMap.Logic.MIXED, a.union(b, MODE, null).getMode());
    assertEquals(CriteriaMap.Logic.OR, a.intersect(b, MODE, null).negateAll(MODE, null).getMode());
    assertEquals("a = 1 OR A = 2", a.union(map("A", EQUAL, 2), MODE, null).firstEntry().getValue().getSql());
    assertEquals("a = 1", a.intersect(map("a", LESS_EQUAL, 4), MODE, null).resolveAll(MODE, null).firstEntry().getValue().getSql());
    assertThrows(IllegalStateException.class, () -> a.intersect(b, null, null));
  }

  @Test
  void pruneRemovesCriteriaWithoutItems() throws Exception {
    CriteriaMap m = map("a", EQUAL, 1);
    ColumnCriteria noGroups = new ColumnCriteria(col("b"), EQUAL, 0);
    Iterator<CriteriaGroup> it = noGroups.iterator();
    it.next();
    it.remove();
    m.put(col("b"), noGroups);
    assertSame(m, m.prune(MODE));
    assertEquals(1, m.size());
    assertNull(new CriteriaMap(col("b"), noGroups, SCHEMA).prune(MODE));
  }
}
