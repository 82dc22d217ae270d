package PridaNex;

import java.util.ArrayList;
import java.util.List;

/** Names the columns that identify the row an UPDATE or DELETE changes: the table's key columns. */
public class KeyColumnProvider {
  public List<String> getKeyColumns(TableMetadata metadata) {
    List<String> keys = new ArrayList<String>();
    for (int i = 0; i < metadata.getColumnCount(); i++) {
      if (metadata.getColumnAt(i).isKey()) {
        keys.add(metadata.getColumnAt(i).getName());
      }
    }
    return keys;
  }
}
