package PridaNex;

/** A row of Context2.getColumns: one column of a table. */
public class ColumnMetadata {
}
