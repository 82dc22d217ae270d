package PridaNex;

/** One parameter value of a ResizableList. */
public class ListEntry implements DeepCloneable {
  private final Object value;

  public ListEntry(Object value) {
    this.value = value;
  }

  public Object getValue() {
    return value;
  }

  @Override
  public Object clone() {
    return new ListEntry(value);
  }
}
