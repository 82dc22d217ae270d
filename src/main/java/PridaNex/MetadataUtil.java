package PridaNex;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/** ApiRegistry under the names the select handler uses. */
public class MetadataUtil extends ApiRegistry {
  /** The value the list gives the column, or null. */
  public static String getColumnValue(ValueList values, String column) {
    return values == null ? null : values.get(column);
  }

  /** The value a select-list term named like the column gives, or null. */
  public static String getTermValue(CloneableList fields, String column) {
    for (Object o : fields) {
      ExprTerm term = (ExprTerm) o;
      if (StringUtils.equalsIgnoreCase(term.getAlias(), column) && term.getValueNode() != null) {
        return term.getValueNode().getValue().asString(null);
      }
    }
    return null;
  }

  /** The name of the table attribute that holds the URL template of a statement (select, insert ...). */
  public static String getOperationName(StatementType type) {
    return type.name().toLowerCase();
  }

  /** Renames the fields of an answer row from their JSON paths to the column names. */
  public static void mapResponseFields(HashMap fields, TableMetadata metadata, String attribute) throws ConnectorException {
    HashMap mapped = new HashMap();
    for (Iterator it = fields.entrySet().iterator(); it.hasNext();) {
      Map.Entry e = (Map.Entry) it.next();
      for (int i = 0; i < metadata.getColumnCount(); i++) {
        if (StringUtils.equalsIgnoreCase(metadata.getColumnAt(i).getAttribute(attribute), (String) e.getKey())) {
          mapped.put(metadata.getColumnAt(i).getName().toLowerCase(), e.getValue());
        }
      }
    }
    fields.putAll(mapped);
  }
}
