package PridaNex;

import java.util.ArrayList;
import java.util.List;

/** The connection as an operation sees it: its settings, catalog and schema, tables, log and sub-queries. */
public class ProviderConnection {
  private final ConnectionSettings settings;
  private final Context2 context;
  private String schema;
  private String constraintType;
  private String operationName;

  public ProviderConnection(ConnectionSettings settings, Context2 context) {
    this.settings = settings;
    this.context = context;
  }

  public String getProperty(String name) {
    return settings.resolveProperty(name);
  }

  public void setSetting(String name, String value) {
    settings.setProperty(name, value);
  }

  public String getCatalog() {
    return settings.getLocation();
  }

  public String getSchema() {
    return StringUtils.coalesce(schema, settings.getProfile());
  }

  /** Looks table names up in the schema a statement names, instead of the connection's. */
  public void useSchema(String schema) {
    this.schema = schema;
  }

  public ConnectionSettings getSettings() {
    return settings;
  }

  /** The context sub-queries of an operation run on. */
  public Context2 getContext() {
    return context;
  }

  /** All tables and views, the ones listed from the API included. */
  public List<TableInfo> listTables() throws ConnectorException {
    try {
      List<TableInfo> list = new ArrayList<TableInfo>();
      for (TableInfo t : context.getTables(getCatalog(), null, null, null)) {
        list.add(t);
      }
      return list;
    } catch (ConnectorException e) {
      throw e;
    } catch (Exception e) {
      throw ExceptionUtils.wrap(e);
    }
  }

  public TableInfo[] getTables(String catalog, String schema, String name) throws ConnectorException {
    return find("TABLE", schema, name);
  }

  public TableInfo[] getViews(String catalog, String schema, String name) throws ConnectorException {
    return find("VIEW", schema, name);
  }

  private TableInfo[] find(String type, String schema, String name) throws ConnectorException {
    List<TableInfo> found = new ArrayList<TableInfo>();
    for (TableInfo t : listTables()) {
      if (t.getType().equalsIgnoreCase(type) && (name == null || t.getName().equalsIgnoreCase(name))) {
        found.add(t.getSchema().equalsIgnoreCase(schema) ? 0 : found.size(), t);
      }
    }
    return found.toArray(new TableInfo[0]);
  }

  /** The job the operation runs in, for its log lines. */
  public Job getOptions() {
    return new Job(settings);
  }

  /** The request log, or null when the connection keeps none. */
  public ConnectionLog getLog() {
    return StringUtils.isNullOrEmpty(settings.resolveProperty("Logfile")) ? null : new ConnectionLog(settings);
  }

  /** Records which operation of which kind runs on the connection. */
  public void check(String constraintType, String operationName) {
    this.constraintType = constraintType;
    this.operationName = operationName;
  }

  public void setOperationInfo(String constraintType, String operationName) {
    check(constraintType, operationName);
  }
}
