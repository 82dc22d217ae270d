package PridaNex;

import java.util.Comparator;

/** The tables a criteria reads: how their columns are ordered. */
public class TableSchema {
  /** Orders columns by table name, then column name, ignoring case. */
  public Comparator<ColumnRef> getColumnComparator() {
    return Comparator.comparing(ColumnRef::getTableName, String.CASE_INSENSITIVE_ORDER)
        .thenComparing(ColumnRef::getColumnName, String.CASE_INSENSITIVE_ORDER);
  }
}
