package PridaNex;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;
import org.junit.jupiter.api.Test;

class SqlConditionTest {
  static final TableSchema SCHEMA = new TableSchema();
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
    SqlCondition c = and(atom("a", ComparisonOperator.EQUAL, 1), atom("a", ComparisonOperator.EQUAL, 2));
    assertTrue(c.isFalse());
    assertEquals("(a = 1 AND a = 2)", c.getSql());
    assertEquals(List.of("2 SQL " + Messages.CONTRADICTION), LOG);
    SqlCondition range = and(atom("a", ComparisonOperator.EQUAL, 5), atom("a", ComparisonOperator.LESS, 3));
    assertTrue(range.isFalse());
  }

  @Test
  void andKeepsBothColumnsAndDropsImpliedComparisons() throws Exception {
    SqlCondition c = and(atom("a", ComparisonOperator.EQUAL, 1), atom("b", ComparisonOperator.EQUAL, "x"));
    assertTrue(c.isUnknown());
    assertEquals("(a = 1) AND (b = 'x')", c.getSql());
    c = and(atom("a", ComparisonOperator.EQUAL, 5), atom("a", ComparisonOperator.GREATER, 3));
    assertEquals("(a = 5)", c.getSql());
  }

  @Test
  void orOfTwoValuesIsOneCriteria() throws Exception {
    SqlCondition a1 = atom("a", ComparisonOperator.EQUAL, 1);
    SqlCondition c = a1.orWith(atom("a", ComparisonOperator.EQUAL, 2), true, NODE);
    assertTrue(c.isUnknown());
    assertEquals("(a = 1 OR a = 2)", c.getSql());
    // AND with a third value: the OR expands into one condition per value
    List<SqlCondition> out = new ArrayList<SqlCondition>();
    c.andInto(atom("b", ComparisonOperator.EQUAL, 3), out, NODE);
    assertEquals(2, out.size());
    assertEquals("(a = 1) AND (b = 3)", out.get(0).getSql());
    assertEquals("(a = 2) AND (b = 3)", out.get(1).getSql());
  }

  @Test
  void orOfContradictionsIsFalse() throws Exception {
    SqlCondition f1 = new SqlCondition(true, "a = 1 AND a = 2", null, false,
        map("a", ComparisonOperator.EQUAL, 1).intersect(map("a", ComparisonOperator.EQUAL, 2), OptimizationMode.ValuePropagation, null));
    SqlCondition f2 = new SqlCondition(true, "a = 3 AND a = 4", null, false,
        map("a", ComparisonOperator.EQUAL, 3).intersect(map("a", ComparisonOperator.EQUAL, 4), OptimizationMode.ValuePropagation, null));
    SqlCondition c = f1.orWith(f2, true, NODE);
    assertTrue(c.isFalse(), c.getSql());
  }

  @Test
  void constants() throws Exception {
    SqlCondition t = new SqlCondition(true, "1=1", true, false, null);
    SqlCondition f = new SqlCondition(true, "1=0", false, false, null);
    SqlCondition a = atom("a", ComparisonOperator.EQUAL, 1);
    assertTrue(and(t, f).isFalse());
    assertSame(a, and(t, a));
    assertTrue(and(a, f).isFalse());
    assertSame(a, f.orWith(a, true, NODE));
    assertTrue(a.orWith(t, true, NODE).isTrue());
    assertNull(new SqlCondition(true, "x", null, true, null).orWith(a, false, NODE));
    assertEquals("1=1", new SqlCondition(true, " ", null, false, null).getSql());
  }

  @Test
  void notNegatesTheCriteria() throws Exception {
    SqlCondition n = atom("a", ComparisonOperator.EQUAL, 1).negate(NODE);
    assertEquals("(a <> 1)", n.getSql());
    assertTrue(and(n, atom("a", ComparisonOperator.EQUAL, 1)).isFalse());
    SqlCondition or = atom("a", ComparisonOperator.EQUAL, 1).orWith(atom("a", ComparisonOperator.EQUAL, 2), true, NODE);
    assertEquals("(a <> 1 AND a <> 2)", or.negate(NODE).getSql());
    assertTrue(new SqlCondition(true, "1=1", true, false, null).negate(NODE).isFalse());
    SqlCondition inactive = new SqlCondition(false, "x = 1", null, false, null).negate(NODE);
    assertTrue(inactive.isTrue());
    assertEquals("NOT (x = 1)", inactive.getSql());
  }
}
