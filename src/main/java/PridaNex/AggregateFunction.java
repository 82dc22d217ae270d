package PridaNex;

import java.math.BigDecimal;

/** Base of aggregates: evaluate() gives a row's input, accumulate() adds it to the group's total. */
public abstract class AggregateFunction {
  protected final String name;
  protected final int type;
  protected final boolean all;

  public AggregateFunction(String name, int type, boolean all) {
    this.name = name;
    this.type = type;
    this.all = all;
  }

  public abstract Object evaluate(AggregateContext context, Object[] args) throws Exception;

  /** Adds one row's input: nulls are skipped, and so are repeated values unless ALL. */
  public void accumulate(AggregateContext context, Object[] args) throws Exception {
    Object v = evaluate(context, args);
    if (v == null || (!all && !context.seen.add(v))) {
      return;
    }
    context.total = context.total == null ? v : add(context.total, v);
  }

  private static Object add(Object a, Object b) {
    if (integral(a) && integral(b)) {
      return ((Number) a).longValue() + ((Number) b).longValue();
    }
    return new BigDecimal(a.toString()).add(new BigDecimal(b.toString()));
  }

  private static boolean integral(Object v) {
    return v instanceof Integer || v instanceof Long || v instanceof Short;
  }
}
