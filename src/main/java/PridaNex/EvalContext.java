package PridaNex;

/** The context an expression is evaluated in. */
public interface EvalContext {
}
