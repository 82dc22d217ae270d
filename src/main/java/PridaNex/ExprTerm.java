package PridaNex;

/** A term of a SQL expression, such as a column reference. */
public interface ExprTerm {
}
