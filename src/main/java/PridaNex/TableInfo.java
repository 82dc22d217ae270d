package PridaNex;

import java.util.Map;
import java.util.TreeMap;

/** A row of Context2.getTables: one table or view, with its attributes. */
public class TableInfo {
  private final String catalog;
  private final String schema;
  private final String name;
  private final String type;
  private final TreeMap<String, String> attributes = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);

  public TableInfo(String catalog, String schema, String name, String type, Map<String, String> attributes) {
    this.catalog = catalog;
    this.schema = schema;
    this.name = name;
    this.type = type;
    for (Map.Entry<String, String> e : attributes.entrySet()) {
      this.attributes.put(e.getKey(), e.getValue());
      if (e.getKey().startsWith("other:") && !attributes.containsKey(e.getKey().substring(6))) {
        this.attributes.put(e.getKey().substring(6), e.getValue());
      }
    }
  }

  public String getCatalog() {
    return catalog;
  }

  public String getSchema() {
    return schema;
  }

  public String getName() throws ConnectorException {
    return name;
  }

  /** TABLE or VIEW. */
  public String getType() {
    return type;
  }

  public String getAttribute(String name) {
    return attributes.get(name);
  }

  /** Transactional for the Mailchimp Transactional (Mandrill) tables, else Marketing. */
  public String getCategory() {
    return StringUtils.toBoolean(attributes.get("other:usesTransactionalAPI"), false) ? "Transactional" : "Marketing";
  }

  public boolean isTransactional() {
    return getCategory().equals("Transactional");
  }

  public String getApiType() throws ConnectorException {
    return getCategory();
  }
}
