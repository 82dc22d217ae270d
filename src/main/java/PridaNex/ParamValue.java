package PridaNex;

/** A parameter marker in SQL text: '?' or '@name'. */
public class ParamValue extends AbstractRecord {
  private String name;

  public ParamValue(String name) {
    this.name = name;
  }

  public String getName() {
    return name;
  }

  @Override
  protected void copyFrom(AbstractRecord r) {
    name = ((ParamValue) r).name;
  }

  @Override
  public RecordPayload getPayload() {
    return null;
  }

  @Override
  public Object clone() {
    return new ParamValue(name);
  }

  @Override
  public boolean isTerminal() {
    return true;
  }
}
