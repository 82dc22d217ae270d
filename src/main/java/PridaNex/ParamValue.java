package PridaNex;

/** A parameter marker in SQL text: '?' or '@name'. */
public class ParamValue extends AbstractRecord {
  private String name;
  private ValueHolder value;

  /** A literal, or a marker bound to a value. */
  public ParamValue(String name, ValueHolder value) {
    this.name = name;
    this.value = value;
  }

  @Override
  public ValueHolder getValue() {
    return value;
  }

  public ValueHolder getBoundValue() {
    return value;
  }

  public void bind(ValueHolder value) {
    this.value = value;
  }

  public ParamValue(String name) {
    this.name = name;
  }

  public String getName() {
    return name;
  }

  @Override
  protected void copyFrom(AbstractRecord r) {
    name = ((ParamValue) r).name;
    value = ((ParamValue) r).value;
  }

  @Override
  public RecordPayload getPayload() {
    return null;
  }

  @Override
  public Object clone() {
    return new ParamValue(name, value);
  }

  @Override
  public boolean isTerminal() {
    return true;
  }
}
