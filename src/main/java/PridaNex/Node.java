package PridaNex;

/** A value a step keeps and changes row by row. */
public class Node extends Value {
  public Node() {
    super(null);
  }

  public void setValue(Object value) {
    this.value = value;
  }

  public boolean isNull() {
    return value == null;
  }

  /** Order of this value against other's, times direction: > 0 when other comes first in that direction. */
  public int compare(Value other, int direction) {
    return direction * ValueComparator.order(value, other.getValue());
  }
}
