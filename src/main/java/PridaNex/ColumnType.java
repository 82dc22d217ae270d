package PridaNex;

/** A column data type, by its type code. */
public class ColumnType {
  protected int typeCode;
}
