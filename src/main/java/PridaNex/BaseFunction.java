package PridaNex;

import java.util.List;

/** Base of functions over argument expressions; computes LEAST and GREATEST, which it knows by name. */
public abstract class BaseFunction extends FunctionArgument {
  protected final FunctionSpec spec;
  protected final String name;
  private final List<FunctionArgument> args;

  public BaseFunction(FunctionSpec spec, String name, List<FunctionArgument> args) {
    this.spec = spec;
    this.name = name;
    this.args = args;
  }

  public int argumentCount() {
    return args.size();
  }

  public FunctionArgument getArgument(int i) {
    return args.get(i);
  }

  @Override
  public Object evaluate(EvalContext context, Result row) throws Exception {
    return readValue(context, row);
  }

  @Override
  public Operand prepare(EvalContext context) throws Exception {
    return resolve(context);
  }

  /** The result type: by default the first argument's. */
  @Override
  public Operand resolve(EvalContext context) throws Exception {
    return getArgument(0).resolve(context);
  }

  public boolean isNumeric() {
    return false;
  }

  /** LEAST / GREATEST: the least / greatest non-null argument; null when the first is null. */
  public Object readValue(EvalContext context, Result row) throws Exception {
    int direction = "LEAST".equals(name) ? 1 : "GREATEST".equals(name) ? -1 : 0;
    if (direction == 0) {
      throw ErrorFactory.create(ErrorCategory.SQL, "Unknown function '" + name + "'.");
    }
    Object best = null;
    for (int i = 0; i < argumentCount(); i++) {
      Object v = getArgument(i).evaluate(context, row);
      if (v == null && i == 0) {
        return null;
      }
      if (v != null && (best == null || direction * ValueComparator.order(v, best) < 0)) {
        best = v;
      }
    }
    return best;
  }
}
