package PridaNex;

import java.util.Collections;
import java.util.Map;

/** ColumnMetadata under the names the select handler uses. */
public class ColumnInfo extends ColumnMetadata {
  public ColumnInfo(String name, String alias) {
    this(name, 12, Collections.<String, String>emptyMap());
  }

  public ColumnInfo(String name, int sqlType, Map<String, String> properties) {
    super(name, sqlType, properties);
  }

  public String getName() {
    return getColumnName();
  }

  public String getAttribute(String name) throws ConnectorException {
    return getProperty(name);
  }

  public int getDataType() {
    return getSqlType();
  }
}
