package PridaNex;

/** A comparison whose left side is a list of columns: (a, b) IN (...). */
public class BinaryCondition extends ComparisonExpr {
  public BinaryCondition(ListValue left, Operator operator, AbstractRecord right) {
    super(left, operator, right);
  }
}
