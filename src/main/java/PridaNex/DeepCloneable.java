package PridaNex;

/** A value whose clone() is a deep copy. */
public interface DeepCloneable {
  public Object clone();
}
