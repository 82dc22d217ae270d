package PridaNex;

/** A comparison operator: its SQL symbol and which orders (less, equal, greater) satisfy it. */
public enum ComparisonOperator {
  EQUAL("=", false, true, false), NOT_EQUAL("<>", true, false, true), LESS("<", true, false, false),
  GREATER_EQUAL(">=", false, true, true), GREATER(">", false, false, true), LESS_EQUAL("<=", true, true, false);

  public final String symbol;
  private final boolean less, equal, greater;

  ComparisonOperator(String symbol, boolean less, boolean equal, boolean greater) {
    this.symbol = symbol;
    this.less = less;
    this.equal = equal;
    this.greater = greater;
  }

  /** The opposite operator: constants stand in pairs. */
  public ComparisonOperator negate() {
    return values()[ordinal() ^ 1];
  }

  public boolean test(int order) {
    return order < 0 ? less : order == 0 ? equal : greater;
  }
}
