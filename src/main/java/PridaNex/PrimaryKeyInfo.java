package PridaNex;

/** A row of Context2.getPrimaryKeys: one primary key column. */
public class PrimaryKeyInfo {
}
