package PridaNex;

/** A row of Context2.getTables: one table or view. */
public class TableInfo {
}
