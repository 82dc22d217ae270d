package PridaNex;

/** The kind of a join: rows of both sides that match, or also the unmatched left rows. */
public enum JoinType {
  INNER, LEFT
}
