package PridaNex;

/** A comparison operator of a WHERE condition, with its SQL symbol. */
public enum Operator {
  EQUAL("="), NOT_EQUAL("<>"), SMALLER("<"), SMALLER_EQUAL("<="), BIGGER(">"), BIGGER_EQUAL(">="), IN("IN"), LIKE("LIKE"),
  IS_NULL("IS NULL"), IS_NOT_NULL("IS NOT NULL");

  private final String symbol;

  Operator(String symbol) {
    this.symbol = symbol;
  }

  public String getSymbol() {
    return symbol;
  }
}
