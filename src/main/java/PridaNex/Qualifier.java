package PridaNex;

/** A comparison of a column with a value or another column (its reference). */
public class Qualifier {
  private final ColumnRef column;
  private final ComparisonOperator operator;
  private final Object value;

  public Qualifier(ColumnRef column, ComparisonOperator operator, Object value) {
    this.column = column;
    this.operator = operator;
    this.value = value;
  }

  public ColumnRef getColumn() {
    return column;
  }

  public ComparisonOperator getOperator() {
    return operator;
  }

  public Object getValue() {
    return value;
  }

  public ColumnRef getReference() {
    return value instanceof ColumnRef ? (ColumnRef) value : null;
  }

  public Qualifier negate() {
    return new Qualifier(column, operator.negate(), value);
  }

  /** Whether this holds for the column set to v (true against a column). */
  @SuppressWarnings("rawtypes")
  boolean holdsFor(Object v) {
    return getReference() != null || operator.test(ComparatorUtils.compare((Comparable) v, (Comparable) value));
  }

  public String getSql() {
    String v = value instanceof String ? "'" + ((String) value).replace("'", "''") + "'" : String.valueOf(value);
    return column.getColumnName() + " " + operator.symbol + " " + v;
  }
}
