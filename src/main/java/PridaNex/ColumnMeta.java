package PridaNex;

/** A row of Context2.getKeyColumns: one key column; also an item of ColumnItemList. */
public class ColumnMeta {
}
