package PridaNex;

/** The value of a named query parameter. */
public class ParameterValue {
}
