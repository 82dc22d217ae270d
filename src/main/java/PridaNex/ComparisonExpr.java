package PridaNex;

/** left operator right: a comparison of a column with a value, a list (IN) or NULL (IS [NOT] NULL). */
public class ComparisonExpr extends Expression {
  private final AbstractRecord left;
  private final Operator operator;
  private final AbstractRecord right;

  public ComparisonExpr(AbstractRecord left, Operator operator, AbstractRecord right) {
    this.left = left;
    this.operator = operator;
    this.right = right;
  }

  public AbstractRecord getLeft() {
    return left;
  }

  public Operator getOperator() {
    return operator;
  }

  public AbstractRecord getRight() {
    return right;
  }
}
