package PridaNex;

/** A filter a request sends: its name (the API's parameter or the column), value, operator and column. */
public class FilterTerm {
  private String name;
  private String value;
  private Operator operator;
  private ColumnMetadata column;

  public FilterTerm() {
  }

  public FilterTerm(String name, String value, Operator operator, ColumnMetadata column) {
    this.name = name;
    this.value = value;
    this.operator = operator;
    this.column = column;
  }

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public String getValue() {
    return value;
  }

  public void setValue(String value) {
    this.value = value;
  }

  public Operator getOperator() {
    return operator;
  }

  public ColumnInfo getColumn() {
    return (ColumnInfo) column;
  }

  public void setColumn(ColumnMetadata column) {
    this.column = column;
  }
}
