package PridaNex;

/** A sub-query used as an expression. */
public class SubQueryExpr extends Token {
  public SubQueryExpr(boolean standalone) {
    super(standalone);
  }
}
