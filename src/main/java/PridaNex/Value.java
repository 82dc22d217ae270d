package PridaNex;

/** A value with its SQL type (java.sql.Types code, taken from the value). */
public class Value {
  protected Object value;

  public Value(Object value) {
    this.value = value;
  }

  public int getSqlType() {
    return TypeConverter.sqlTypeOf(value);
  }

  public Object getValue() {
    return value;
  }
}
