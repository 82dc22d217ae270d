package PridaNex;

/** A query inside a query, reading one table. */
public class SubQuery {
  private final TableRef table;

  public SubQuery(TableRef table) {
    this.table = table;
  }

  public TableRef getTable() {
    return table;
  }
}
