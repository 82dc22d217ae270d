package PridaNex;

/** A cursor over the rows of a Result. */
public class QueryResult {
  private final Result result;
  private int row = -1;

  public QueryResult(Result result) {
    this.result = result;
  }

  public boolean next() {
    return ++row < result.getRowCount();
  }

  public int getColumnCount() {
    return result.getColumnNames().size();
  }

  public String[] getColumnNames() {
    return result.getColumnNames().toArray(new String[0]);
  }

  public int getColumnIndex(String name) {
    return result.getColumnIndex(name);
  }

  public ColumnInfo[] getColumns() {
    ColumnInfo[] columns = new ColumnInfo[getColumnCount()];
    for (int i = 0; i < columns.length; i++) {
      columns[i] = new ColumnInfo(result.getColumnNames().get(i), null);
    }
    return columns;
  }

  public String getValue(int column) {
    Object value = result.getRows().get(row)[column];
    return value == null ? null : value.toString();
  }
}
