package PridaNex;

import java.util.List;

/** The columns of one table, in order, with the table they belong to. */
public class TableMetadata {
  private final TableInfo table;
  private final List<ColumnInfo> columns;

  public TableMetadata(TableInfo table, List<ColumnInfo> columns) {
    this.table = table;
    this.columns = columns;
  }

  public int getColumnCount() {
    return columns.size();
  }

  public ColumnInfo getColumnAt(int i) {
    return columns.get(i);
  }

  /** The column of that name (any case), or null. */
  public ColumnInfo getColumn(String name) {
    for (ColumnInfo c : columns) {
      if (c.getName().equalsIgnoreCase(name)) {
        return c;
      }
    }
    return null;
  }

  public boolean hasColumn(String name) throws ConnectorException {
    return getColumn(name) != null;
  }

  public TableInfo getTable(String name) throws ConnectorException {
    return table;
  }
}
