package PridaNex;

/** A logical operator joining two criteria. */
public enum LogicalOperator {
  And
}
