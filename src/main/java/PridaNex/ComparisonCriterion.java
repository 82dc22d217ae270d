package PridaNex;

/** The syntax of a comparison: left operand, operator, right operand. */
public class ComparisonCriterion {
  private final Object left;
  private final ComparisonOperator operator;
  private final Object right;

  public ComparisonCriterion(Object left, ComparisonOperator operator, Object right) {
    this.left = left;
    this.operator = operator;
    this.right = right;
  }

  public ComparisonOperator getOperator() {
    return operator;
  }
}
