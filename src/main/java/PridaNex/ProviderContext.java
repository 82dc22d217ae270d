package PridaNex;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * The provider's context: lists the tables (the schema's and those the LISTTABLES operation finds) and runs a
 * prepared statement through the operation class ConnectorFactory registers for it.
 */
public class ProviderContext extends DelegatingConnection {
  private final RequestExecutor executor;

  public ProviderContext(Session session, RequestExecutor executor) {
    super(session, null);
    this.executor = executor;
  }

  private ConnectionSettings settings() {
    return (ConnectionSettings) context;
  }

  /** The connection handed to operations; its sub-queries run on the outermost SQL context. */
  DriverConnection connection() {
    Context2 top = (Context2) settings().getAttributes().get("context");
    return new DriverConnection(settings(), top != null ? top : this);
  }

  private Hashtable<String, Object> objects() {
    Hashtable<String, Object> objects = new Hashtable<String, Object>();
    objects.put("connection", connection());
    return objects;
  }

  @Override
  public TableInfo[] getTables(String catalog, String schemaPattern, String tableNamePattern, String[] types) throws Exception {
    List<TableInfo> found = new ArrayList<TableInfo>();
    for (TableInfo t : allTables()) {
      if ((schemaPattern == null || t.getSchema().equalsIgnoreCase(schemaPattern))
          && (tableNamePattern == null || t.getName().equalsIgnoreCase(tableNamePattern))
          && (types == null || StringUtils.contains(types, t.getType(), true))) {
        found.add(t);
      }
    }
    return found.toArray(new TableInfo[0]);
  }

  /** The schema's tables and views, then the tables LISTTABLES lists, read once per connection. */
  private synchronized List<TableInfo> allTables() throws ConnectorException {
    List<TableInfo> tables = (List<TableInfo>) settings().getAttributes().get("tables");
    if (tables == null) {
      Map<String, TableInfo> byName = new LinkedHashMap<String, TableInfo>();
      for (TableInfo t : ApiRegistry.getSchemaTables()) {
        byName.put(t.getSchema() + "." + t.getName().toLowerCase(), t);
      }
      for (HashMap row : executor.run("LISTTABLES", new HashMap<String, String>(), objects())) {
        TreeMap<String, String> attrs = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);
        attrs.putAll(row);
        String schema = StringUtils.coalesce(attrs.get("BaseSchemaName"), settings().getProfile());
        TableInfo base = byName.get(schema + "." + attrs.get("TableName").toLowerCase());
        Map<String, String> merged = new LinkedHashMap<String, String>();
        if (base != null) {
          for (String name : new String[] {"resource", "xpath", "other:supportsparallelpagination", "title"}) {
            if (base.getAttribute(name) != null) {
              merged.put(name, base.getAttribute(name));
            }
          }
        }
        merged.putAll(attrs);
        byName.put(schema + "." + attrs.get("TableName").toLowerCase(),
          new TableInfo(ApiRegistry.CATALOG, schema, attrs.get("TableName"), attrs.get("TableType"), merged));
      }
      tables = new ArrayList<TableInfo>(byName.values());
      settings().getAttributes().put("tables", tables);
    }
    return tables;
  }

  @Override
  public void reset() {
    settings().getAttributes().remove("tables");
  }

  @Override
  public OperationDefinition[] getProcedures(String catalog, String schemaPattern, String procedureNamePattern) throws Exception {
    List<OperationDefinition> found = new ArrayList<OperationDefinition>();
    for (OperationDefinition p : ApiRegistry.getProcedures()) {
      if (procedureNamePattern == null || p.getName().equalsIgnoreCase(procedureNamePattern)) {
        found.add(p);
      }
    }
    return found.toArray(new OperationDefinition[0]);
  }

  @Override
  public Request prepare(Statement command) {
    return new Request(command);
  }

  @Override
  public Result execute(Request request, ResizableList params, int timeout) throws Exception {
    if (request.getProcedure() != null) {
      OperationDefinition definition = procedure(request.getProcedure().getName());
      Map<String, String> values = new HashMap<String, String>();
      Map<String, Object> streams = new HashMap<String, Object>();
      int i = 0;
      for (ParamDefinition p : definition.getParams()) {
        if (!p.isOutput() && params != null && i < params.size()) {
          ListEntry entry = params.get(i++);
          if (entry != null && entry.getValue() instanceof java.io.Closeable) {
            streams.put("stream:" + p.getName().toLowerCase(), entry.getValue());
          } else if (entry != null && entry.getValue() != null) {
            values.put(p.getName(), entry.getValue().toString());
          }
        }
      }
      return runProcedure(definition, values, null, streams);
    }
    Query query = request.getQuery();
    QueryStatement statement = query.getStatement();
    if (statement.getType() == StatementType.EXECUTE) {
      Map<String, String> values = new HashMap<String, String>();
      for (ExprTerm term : statement.getTerms()) {
        ValueHolder v = term.getValueNode().getValue();
        values.put(term.getName(), v == null ? null : v.asString(null));
      }
      return runProcedure(procedure(statement.getProcedureName()), values, query, new HashMap<String, Object>());
    }
    Hashtable<String, Object> objects = objects();
    DriverConnection connection = (DriverConnection) objects.get("connection");
    connection.useSchema(statement.getTable().getSchema());
    TableInfo table = ApiRegistry.getTableInfo(connection, connection.getCatalog(), connection.getSchema(),
      statement.getTableName(), true, true);
    query.setTarget(table);
    objects.put("query", query);
    objects.put("statement", query.getHints());
    Map<String, String> inputs = new HashMap<String, String>();
    for (String name : new String[] {"resource", "xpath", "keycolumn", "appendtable", "subrelativexpath"}) {
      if (table.getAttribute(name) != null) {
        inputs.put(name, table.getAttribute(name));
      }
    }
    if (statement.getType() == StatementType.UPDATE || statement.getType() == StatementType.DELETE) {
      // the column that names the row, from the key column provider ConnectorFactory registers for the statement
      Class provider = (Class) ConnectorFactory.config.get(statement.getType() == StatementType.UPDATE
        ? ProviderProperty.UpdateQueryKeyColumnProvider : ProviderProperty.DeleteQueryKeyColumnProvider);
      List<String> keys = ((KeyColumnProvider) provider.getDeclaredConstructor().newInstance())
        .getKeyColumns(ApiRegistry.getTableMetadata(connection, table.getName()));
      if (!inputs.containsKey("keycolumn") && !keys.isEmpty()) {
        inputs.put("keycolumn", keys.get(0).toLowerCase());
      }
    }
    List<HashMap> rows;
    switch (statement.getType()) {
      case SELECT:
        inputs.put("operation", "mailchimpQuery");
        boolean parallel = ((PagingStrategy) ConnectorFactory.config.get(ProviderProperty.PagingMode))
          .getPagingMode(context, request) == PagingStrategy.PARALLEL_PAGING;
        rows = executor.select(inputs, objects, parallel ? new ParallelPageProvider() : new PageProvider(),
          request.getParallelOptions(), query.getLimit().getMaxRows());
        break;
      case INSERT:
        inputs.put("operation", "mailchimpAdd");
        rows = executor.run("EXECUTEOPERATION", inputs, objects);
        break;
      case UPDATE:
        inputs.put("operation", "mailchimpUpdate");
        rows = executor.run("EXECUTEOPERATION", inputs, objects);
        break;
      default:
        inputs.put("operation", "mailchimpDelete");
        rows = executor.run("EXECUTEOPERATION", inputs, objects);
    }
    return toResult(rows);
  }

  private static OperationDefinition procedure(String name) throws ConnectorException {
    OperationDefinition definition = ApiRegistry.getProcedure(name);
    if (definition == null) {
      throw ErrorFactory2.create(0, ErrorCategory.METADATA, "Stored procedure [{0}] not found.", new Object[] {name});
    }
    return definition;
  }

  /**
   * Runs a stored procedure through the handler its definition names, with its attributes and the values as inputs
   * (streams given to CALL as objects stream:<input>);
   * the result holds its outputs, each read under its name or its internal name.
   */
  private Result runProcedure(OperationDefinition definition, Map<String, String> values, Query query,
      Map<String, Object> streams) throws ConnectorException {
    Map<String, String> inputs = new HashMap<String, String>(definition.getAttributes());
    inputs.putAll(values);
    inputs.put("spname", definition.getName());
    inputs.put("operationName", definition.getName());
    Hashtable<String, Object> objects = objects();
    objects.putAll(streams);
    if (query != null) {
      objects.put("query", query);
    }
    String handler = StringUtils.equalsIgnoreCase(definition.get("handler"), "send") ? "EXECUTECARTSANDTRANSACTIONALSPS"
      : "EXECUTESTOREDPROCEDURE";
    List<HashMap> outputs = new ArrayList<HashMap>();
    for (HashMap row : executor.run(handler, inputs, objects)) {
      TreeMap<String, Object> got = new TreeMap<String, Object>(String.CASE_INSENSITIVE_ORDER);
      got.putAll(row);
      LinkedHashMap<String, Object> out = new LinkedHashMap<String, Object>();
      for (ParamDefinition p : definition.getParams()) {
        if (p.isOutput()) {
          out.put(p.getName(), got.get(StringUtils.coalesce(got.containsKey(p.getName()) ? null : p.getAttribute("other:internalname"), p.getName())));
        }
      }
      outputs.add(out);
    }
    return toResult(outputs);
  }

  /** The rows as a Result whose columns are all names the rows use, in order of appearance. */
  static Result toResult(List<HashMap> rows) {
    List<String> names = new ArrayList<String>();
    TreeMap<String, Integer> index = new TreeMap<String, Integer>(String.CASE_INSENSITIVE_ORDER);
    for (HashMap row : rows) {
      for (Object key : row.keySet()) {
        if (!index.containsKey((String) key)) {
          index.put((String) key, names.size());
          names.add((String) key);
        }
      }
    }
    List<Object[]> values = new ArrayList<Object[]>();
    for (HashMap row : rows) {
      Object[] v = new Object[names.size()];
      for (Object e : row.entrySet()) {
        Map.Entry entry = (Map.Entry) e;
        v[index.get((String) entry.getKey())] = entry.getValue();
      }
      values.add(v);
    }
    return new Result(names, values);
  }
}
