package PridaNex;

/** A comparison operator: its SQL symbol, its negation, and whether an ordering result satisfies it. */
public enum ComparisonOperator {
  EQUAL("="), NOT_EQUAL("<>"), LESS("<"), LESS_EQUAL("<="), GREATER(">"), GREATER_EQUAL(">=");

  public final String symbol;

  ComparisonOperator(String symbol) {
    this.symbol = symbol;
  }

  public ComparisonOperator negate() {
    switch (this) {
      case EQUAL: return NOT_EQUAL;
      case NOT_EQUAL: return EQUAL;
      case LESS: return GREATER_EQUAL;
      case LESS_EQUAL: return GREATER;
      case GREATER: return LESS_EQUAL;
      default: return LESS;
    }
  }

  /** Whether "a op b" holds when a compared to b gives order. */
  public boolean test(int order) {
    switch (this) {
      case EQUAL: return order == 0;
      case NOT_EQUAL: return order != 0;
      case LESS: return order < 0;
      case LESS_EQUAL: return order <= 0;
      case GREATER: return order > 0;
      default: return order >= 0;
    }
  }
}
