/*
 * Evaluates the second argument only when the first one comes out true, either as a Boolean true
 * or as a value the context's converter turns into true (false is the fallback). Otherwise it
 * returns the shared SKIP_MARKER object. Preparation uses the second argument alone. Validity
 * needs both arguments present and valid.
 */
package PridaNex;

public final class ConditionalExpr extends AbstractExpr
{
  private final FunctionArgument first;
  private final FunctionArgument second;
  /**
   * A fresh object, so no evaluated value can be identical to it.
   */
  public static final Object SKIP_MARKER = new Object();

  public ConditionalExpr(FunctionArgument first, FunctionArgument second) {
    this.first = first;
    this.second = second;
  }

  public FunctionArgument getFirst() {
    return this.first;
  }

  public FunctionArgument getSecond() {
    return this.second;
  }

  @Override
  public Object evaluate(EvalContext context, Result result) throws Exception {
    Object value = this.first.evaluate(context, result);

    if (value instanceof Boolean && ((Boolean)value).booleanValue()) {
      return this.second.evaluate(context, result);
    }
    // Any other value is converted before it is tested
    if (context.getConverter().toBoolean(value, false)) {
      return this.second.evaluate(context, result);
    }

    // Reached when the condition is neither Boolean true nor converted to true.
    return SKIP_MARKER;
  }

  @Override
  public Operand prepare(EvalContext context) throws Exception {
    // Only the second argument is prepared; the condition is not prepared here.
    return this.second.prepare(context);
  }

  @Override
  public boolean isValid() throws Exception {
    if (this.first == null || this.second == null) return false;

    if (!this.first.isValid() || !this.second.isValid()) return false;

    return true;
  }
}
