package PridaNex;

/** A literal value of SQL text: a string, a number, a boolean or NULL. */
public class ValueHolder {
  private final ValueType type;
  private final String text;

  public ValueHolder(ValueType type, String text) {
    this.type = type;
    this.text = text;
  }

  public ValueType getType() {
    return type;
  }

  public String asString(String defaultValue) {
    return type == ValueType.NULL ? defaultValue : text;
  }

  public int intValue(int defaultValue) {
    return StringUtils.toInt(text, defaultValue);
  }
}
