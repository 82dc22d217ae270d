package PridaNex;

/** Context a built-in function is called in: the type its result must have, or null. */
public class EvaluationContext {
  private final Operand expectedType;

  public EvaluationContext(Operand expectedType) {
    this.expectedType = expectedType;
  }

  public Operand getExpectedType() {
    return expectedType;
  }
}
