package PridaNex;

/** Two conditions joined by AND or OR. */
public class AndOrExpr extends Expression {
  private final AbstractRecord left;
  private final LogicalOperator operator;
  private final AbstractRecord right;

  public AndOrExpr(AbstractRecord left, LogicalOperator operator, AbstractRecord right) {
    this.left = left;
    this.operator = operator;
    this.right = right;
  }

  public AbstractRecord getLeft() {
    return left;
  }

  public AbstractRecord getRight() {
    return right;
  }

  public LogicalOperator getOperator() {
    return operator;
  }

  public AbstractRecord getFirst() {
    return left;
  }

  public AbstractRecord getSecond() {
    return right;
  }

  public LogicalOperator getLogicalOperator() {
    return operator;
  }
}
