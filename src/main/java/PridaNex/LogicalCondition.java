package PridaNex;

/** Two conditions that must both hold on a row (AND, three-valued). */
public class LogicalCondition extends ConditionExpression {
  private ConditionExpression left;
  private ConditionExpression right;

  public LogicalCondition(LogicalCriterion criterion, ConditionExpression left, ConditionExpression right, boolean negated) {
    super(criterion, negated);
    this.left = left;
    this.right = right;
  }

  public void setLeftCondition(ConditionExpression left) {
    this.left = left;
  }

  public void setRightCondition(ConditionExpression right) {
    this.right = right;
  }

  @Override
  protected LogicValue evaluateRow(NodeList row) throws Exception {
    return left.evaluate(row).and(right.evaluate(row));
  }
}
