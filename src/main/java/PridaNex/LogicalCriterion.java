package PridaNex;

/** The syntax of two criteria joined by a logical operator. */
public class LogicalCriterion {
  private final Object left;
  private final LogicalOperator operator;
  private final Object right;

  public LogicalCriterion(Object left, LogicalOperator operator, Object right) {
    this.left = left;
    this.operator = operator;
    this.right = right;
  }
}
