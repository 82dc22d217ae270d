package PridaNex;

/** Base of the parameter holders such as RequestParams. */
public class ParameterBase {
}
