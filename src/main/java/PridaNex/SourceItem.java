package PridaNex;

/** A table of a FROM clause. */
public class SourceItem extends TableRef {
  public SourceItem(TableRef table) {
    super(table.getCatalog(), table.getSchema(), table.getName());
  }

  public String getTableName() {
    return getName();
  }

  /** The table a reference table is flattened from; a plain table is its own reference. */
  public TableRef getReference() {
    return this;
  }
}
