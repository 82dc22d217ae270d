package PridaNex;

/** A term of a SQL expression or select list, such as a column reference. */
public interface ExprTerm {
  String getName();

  default String getAlias() {
    return null;
  }

  /** The expression the term stands for. */
  default AbstractRecord getValueNode() {
    return null;
  }

  default boolean isPlainColumn() {
    return getValueNode() instanceof ColumnRef;
  }

  default boolean isParameter() {
    return getValueNode() instanceof ParamValue;
  }
}
