package PridaNex;

import java.util.ArrayList;
import java.util.List;

/** The result of running a request or a statement: its column names and rows. */
public class Result {
  private final List<String> columnNames;
  private final List<Object[]> rows;

  public Result() {
    this(new ArrayList<String>(), new ArrayList<Object[]>());
  }

  public Result(List<String> columnNames, List<Object[]> rows) {
    this.columnNames = columnNames;
    this.rows = rows;
  }

  public List<String> getColumnNames() {
    return columnNames;
  }

  public List<Object[]> getRows() {
    return rows;
  }

  public int getRowCount() {
    return rows.size();
  }

  /** The index of the column of that name (any case), or -1. */
  public int getColumnIndex(String name) {
    for (int i = 0; i < columnNames.size(); i++) {
      if (columnNames.get(i).equalsIgnoreCase(name)) {
        return i;
      }
    }
    return -1;
  }

  /** The value of the named column in the row, or null. */
  public Object getValue(int row, String column) {
    int i = getColumnIndex(column);
    return i < 0 ? null : rows.get(row)[i];
  }
}
