package PridaNex;

/** A set of rows a RuntimeContext holds. */
public interface RowSet {
}
