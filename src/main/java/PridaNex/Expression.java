package PridaNex;

/** A SQL expression a visitor walks. */
public class Expression {
}
