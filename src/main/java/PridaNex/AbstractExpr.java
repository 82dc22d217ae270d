package PridaNex;

/** FunctionArgument under the name expression classes extend. */
public abstract class AbstractExpr extends FunctionArgument {
}
