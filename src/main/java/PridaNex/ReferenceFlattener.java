package PridaNex;

/** Reference tables are tables flattened out of another table's nested values; this schema defines none. */
public class ReferenceFlattener {
  public static boolean isReferenceTable(String tableName) {
    return false;
  }

  public static boolean hasReferences(TableRef table) {
    return false;
  }
}
