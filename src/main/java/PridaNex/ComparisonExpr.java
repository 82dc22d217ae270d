package PridaNex;

/** A comparison in a WHERE clause. */
public class ComparisonExpr {
}
