package PridaNex;

/** An expression given to a function: evaluated against a row, its result type found by prepare(). */
public abstract class FunctionArgument {
  public abstract Object evaluate(EvalContext context, Result row) throws Exception;

  public abstract Operand prepare(EvalContext context) throws Exception;

  public Operand resolve(EvalContext context) throws Exception {
    return prepare(context);
  }

  public boolean isValid() throws Exception {
    return true;
  }
}
