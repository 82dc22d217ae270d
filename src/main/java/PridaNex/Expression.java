package PridaNex;

/** A condition of a WHERE clause: a comparison, AND / OR, or NOT. */
public abstract class Expression extends AbstractRecord {
  @Override
  protected void copyFrom(AbstractRecord r) {
  }

  @Override
  public RecordPayload getPayload() {
    return null;
  }

  @Override
  public Object clone() {
    return this;
  }

  @Override
  public boolean isTerminal() {
    return false;
  }
}
