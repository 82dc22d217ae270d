package PridaNex;

import java.math.BigDecimal;
import java.sql.Types;

/** Orders SQL types by precedence (which one a mixed expression takes) and values by their natural order. */
public class ValueComparator {
  private static final int[] PRECEDENCE = {Types.CHAR, Types.VARCHAR, Types.LONGVARCHAR, Types.NVARCHAR,
      Types.BIT, Types.BOOLEAN, Types.SMALLINT, Types.INTEGER, Types.BIGINT, Types.NUMERIC, Types.DECIMAL,
      Types.REAL, Types.FLOAT, Types.DOUBLE};

  /** Whether type b takes precedence over type a. */
  public static boolean compare(int a, int b) {
    return rank(b) > rank(a);
  }

  /** Natural order of two values: numbers by value, nulls first, other kinds by their text. */
  @SuppressWarnings("unchecked")
  public static int order(Object a, Object b) {
    if (a == null || b == null) {
      return a == b ? 0 : a == null ? -1 : 1;
    }
    if (a instanceof Number && b instanceof Number) {
      return new BigDecimal(a.toString()).compareTo(new BigDecimal(b.toString()));
    }
    if (a.getClass() == b.getClass() && a instanceof Comparable) {
      return ((Comparable<Object>) a).compareTo(b);
    }
    return a.toString().compareTo(b.toString());
  }

  private static int rank(int type) {
    for (int i = 0; i < PRECEDENCE.length; i++) {
      if (PRECEDENCE[i] == type) {
        return i;
      }
    }
    return -1;
  }
}
