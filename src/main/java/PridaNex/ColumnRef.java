package PridaNex;

/** A column reference in a query; the key of a CriteriaMap. */
public class ColumnRef extends AbstractRecord implements ExprTerm {
  private ColumnKey column;
  private int index;
  private TableRef table;

  public ColumnRef(ColumnKey column) {
    this.column = column;
  }

  /** The column of that name, of the given table (null when the name is not qualified). */
  public ColumnRef(TableRef table, String name) {
    this(new ColumnKey(new TableName(table == null ? null : table.getName(), 0), name, -1, false));
    this.table = table;
  }

  public ColumnKey getColumn() {
    return column;
  }

  public String getColumnName() {
    return column.getColumnName();
  }

  @Override
  public String getName() {
    return getColumnName();
  }

  public TableRef getTable() {
    return table;
  }

  public String getTableName() {
    return column.getTable().getTableName();
  }

  /** The index of the table this column belongs to among the tables of the query. */
  public int getIndex() {
    return index;
  }

  public void setIndex(int index) {
    this.index = index;
  }

  @Override
  protected void copyFrom(AbstractRecord r) {
    column = ((ColumnRef) r).column;
    index = ((ColumnRef) r).index;
    table = ((ColumnRef) r).table;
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
