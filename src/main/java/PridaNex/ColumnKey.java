package PridaNex;

/** A column as rows hold it: name, table, position; a distinct key equals no other. */
public class ColumnKey {
  private final TableName table;
  private final String name;
  private int position;
  private final boolean distinct;

  public ColumnKey(TableName table, String name, int position, boolean distinct) {
    this.table = table;
    this.name = name;
    this.position = position;
    this.distinct = distinct;
  }

  public String getName() {
    return name;
  }

  public String getColumnName() {
    return getName();
  }

  public TableName getTable() {
    return table;
  }

  public TableName getOwner() {
    return getTable();
  }

  public int getPosition() {
    return position;
  }

  public void setPosition(int position) {
    this.position = position;
  }

  public boolean isDistinct() {
    return distinct;
  }

  public ColumnKey duplicate() {
    return new ColumnKey(table, name, position, distinct);
  }

  public ColumnRef toOperand() {
    return new ColumnRef(this);
  }
}
