package PridaNex;

/** The parsed call of a function. */
public class FunctionSpec {
}
