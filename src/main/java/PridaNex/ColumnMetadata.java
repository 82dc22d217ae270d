package PridaNex;

import java.util.Map;
import java.util.TreeMap;

/** A row of Context2.getColumns: one column of a table, its SQL type and attributes. */
public class ColumnMetadata {
  private final String columnName;
  private final int sqlType;
  private final TreeMap<String, String> properties = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);

  public ColumnMetadata(String columnName, int sqlType, Map<String, String> properties) {
    this.columnName = columnName;
    this.sqlType = sqlType;
    this.properties.putAll(properties);
  }

  public String getColumnName() {
    return columnName;
  }

  /** The java.sql.Types code of the column. */
  public int getSqlType() {
    return sqlType;
  }

  public String getProperty(String name) throws ConnectorException {
    return properties.get(name);
  }

  public boolean isReadOnly() {
    return StringUtils.toBoolean(properties.get("readonly"), false);
  }

  public boolean isKey() {
    return StringUtils.toBoolean(properties.get("key"), false);
  }
}
