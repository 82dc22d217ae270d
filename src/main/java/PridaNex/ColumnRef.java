package PridaNex;

/** A column reference in a query; the key of a CriteriaMap. */
public class ColumnRef extends AbstractRecord implements ExprTerm {
  private ColumnKey column;
  private int index;

  public ColumnRef(ColumnKey column) {
    this.column = column;
  }

  public ColumnKey getColumn() {
    return column;
  }

  public String getColumnName() {
    return column.getColumnName();
  }

  public String getTableName() {
    return column.getTable().getTableName();
  }

  public void setIndex(int index) {
    this.index = index;
  }

  @Override
  protected void copyFrom(AbstractRecord r) {
    column = ((ColumnRef) r).column;
    index = ((ColumnRef) r).index;
  }

  @Override
  public RecordPayload getPayload() {
    return null;
  }

  @Override
  public Object clone() {
    ColumnRef copy = new ColumnRef(column);
    copy.copyFrom(this);
    return copy;
  }

  @Override
  public boolean isTerminal() {
    return true;
  }

  @Override
  public String toString() {
    return getTableName() + "." + getColumnName();
  }
}
