package PridaNex;

/** NOT condition. */
public class NotExpr extends Expression {
  private final AbstractRecord operand;

  public NotExpr(AbstractRecord operand) {
    this.operand = operand;
  }

  public AbstractRecord getOperand() {
    return operand;
  }
}
