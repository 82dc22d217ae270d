package PridaNex;

/** A comparison of two columns of a row, read at their positions. */
public class ComparisonCondition extends ConditionExpression {
  private final ComparisonOperator operator;
  private ColumnKey left;
  private ColumnKey right;
  private TableSchema schema;

  public ComparisonCondition(ComparisonCriterion criterion, ColumnKey left, ColumnKey right, boolean negated) {
    super(criterion, negated);
    this.operator = criterion.getOperator();
    this.left = left;
    this.right = right;
  }

  public void setLeftColumn(ColumnKey left) {
    this.left = left;
  }

  public void setRightColumn(ColumnKey right) {
    this.right = right;
  }

  public void setSchema(TableSchema schema) {
    this.schema = schema;
  }

  @Override
  @SuppressWarnings("rawtypes")
  protected LogicValue evaluateRow(NodeList row) {
    Object a = row.get(left.getPosition());
    Object b = row.get(right.getPosition());
    if (a == null || b == null)
      return LogicValue.UNKNOWN;
    return operator.test(ComparatorUtils.compare((Comparable) a, (Comparable) b)) ? LogicValue.TRUE : LogicValue.FALSE;
  }
}
