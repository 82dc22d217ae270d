package PridaNex;

import java.util.List;

/** A condition of a WHERE clause on one column: its operator and value (or values of IN). */
public class FilterParams {
  private String column;
  private String value;
  private List<String> values;
  private TableRef table;
  private Operator operator;

  public String getColumn() {
    return column;
  }

  public void setColumn(String column) {
    this.column = column;
  }

  public String getValue() {
    return value;
  }

  public void setValue(String value) {
    this.value = value;
  }

  public List<String> getValues() {
    return values;
  }

  public void setValues(List<String> values) {
    this.values = values;
  }

  public TableRef getTable() {
    return table;
  }

  public void setTable(TableRef table) {
    this.table = table;
  }

  public Operator getOperator() {
    return operator;
  }

  public void setOperator(Operator operator) {
    this.operator = operator;
  }
}
