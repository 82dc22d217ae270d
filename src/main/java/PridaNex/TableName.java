package PridaNex;

/** A table as a query holds it: its name and the id of this use of it in the query. */
public class TableName {
  private final String tableName;
  private final int id;

  public TableName(String tableName, int id) {
    this.tableName = tableName;
    this.id = id;
  }

  public String getTableName() {
    return tableName;
  }

  public int getId() {
    return id;
  }
}
