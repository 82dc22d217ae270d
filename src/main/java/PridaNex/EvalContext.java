package PridaNex;

/** The context an expression is evaluated in. */
public interface EvalContext {
  default TypeConverter getEvaluator() {
    return new TypeConverter();
  }

  default TypeConverter getConverter() {
    return new TypeConverter();
  }
}
