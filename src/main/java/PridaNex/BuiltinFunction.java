package PridaNex;

/** Base of scalar built-in functions called with their argument values: name, result type, argument count. */
public abstract class BuiltinFunction {
  protected final String name;
  protected final int type;
  private final int minArgs;
  private final int maxArgs;

  public BuiltinFunction(String name, int type, int minArgs, int maxArgs) {
    this.name = name;
    this.type = type;
    this.minArgs = minArgs;
    this.maxArgs = maxArgs;
  }

  public abstract Object evaluate(EvaluationContext context, Object[] args) throws Exception;

  public void checkArguments(Object[] args) throws Exception {
    int n = args == null ? 0 : args.length;
    if (n < minArgs || n > maxArgs) {
      throw ErrorFactory.create(ErrorCategory.SQL, "The function '" + name + "' takes "
          + (minArgs == maxArgs ? "" + minArgs : minArgs + " to " + maxArgs) + " arguments, not " + n + ".");
    }
  }

  public boolean isNullSafe() {
    return false;
  }
}
