package PridaNex;

/**
 * A lookup in a parent table for a child table queried without its parent key: the child columns take the values
 * of the parent columns of each parent row, or the pairs that the sub-query of a WHERE clause lists.
 */
public class ForeignKeyRef {
  private final String[] columns;
  private final String parentTable;
  private final String[] parentColumns;
  private final String whereClause;

  public ForeignKeyRef(String column, String parentTable, String parentColumn) {
    this(new String[] {column}, parentTable, new String[] {parentColumn}, (String) null);
  }

  public ForeignKeyRef(String column, String parentTable, String parentColumn, String whereClause) {
    this(new String[] {column}, parentTable, new String[] {parentColumn}, whereClause);
  }

  /** A composite key: the child columns and the parent columns they take, in pairs; the names are the child columns'. */
  public ForeignKeyRef(String[] columns, String parentTable, String[] parentColumns, String[] names) {
    this(names, parentTable, parentColumns, (String) null);
  }

  private ForeignKeyRef(String[] columns, String parentTable, String[] parentColumns, String whereClause) {
    this.columns = columns;
    this.parentTable = parentTable;
    this.parentColumns = parentColumns;
    this.whereClause = whereClause;
  }

  public String[] getColumns() {
    return columns;
  }

  public String getParentTable() {
    return parentTable;
  }

  public String[] getParentColumns() {
    return parentColumns;
  }

  public String getWhereClause() {
    return StringUtils.isNullOrEmpty(whereClause) ? null : whereClause;
  }
}
