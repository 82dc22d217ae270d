package PridaNex;

/** A condition evaluated on a row: its criterion (syntax), and NOT when negated. */
public abstract class ConditionExpression {
  private final Object criterion;
  private final boolean negated;

  protected ConditionExpression(Object criterion, boolean negated) {
    this.criterion = criterion;
    this.negated = negated;
  }

  public Object getCriterion() {
    return criterion;
  }

  public LogicValue evaluate(NodeList row) throws Exception {
    LogicValue v = evaluateRow(row);
    return negated ? v.not() : v;
  }

  protected abstract LogicValue evaluateRow(NodeList row) throws Exception;
}
