package PridaNex;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * The provider's metadata: the tables of MailchimpSchema with the columns of mailchimp-columns.txt, the stored
 * procedures of mailchimp-procedures.txt, and the lookups the handlers make in them.
 */
public class ApiRegistry {
  public static final String CATALOG = "MailChimp";
  private static final String[] SCHEMAS = {"Marketing", "Transactional"};
  private static List<TableInfo> tables;
  private static Map<String, List<ColumnInfo>> columns;
  private static Map<String, OperationDefinition> procedures;

  private static synchronized void load() throws ConnectorException {
    if (tables != null) {
      return;
    }
    Map<String, Map<String, String>> tableAttrs = new HashMap<String, Map<String, String>>();
    Map<String, List<ColumnInfo>> cols = new TreeMap<String, List<ColumnInfo>>(String.CASE_INSENSITIVE_ORDER);
    List<ColumnInfo> current = null;
    for (List<String> line : read("mailchimp-columns.txt")) {
      if (line.get(0).equals("TABLE")) {
        current = new ArrayList<ColumnInfo>();
        String key = (line.contains("usesTransactionalAPI=true") ? "Transactional." : "") + line.get(1);
        cols.put(key, current);
        tableAttrs.put(key.toLowerCase(), attributes(line, 2, false));
      } else {
        current.add(new ColumnInfo(line.get(1), sqlType(line.get(2)), attributes(line, 3, true)));
      }
    }
    List<TableInfo> list = new ArrayList<TableInfo>();
    for (String schema : SCHEMAS) {
      for (String[] def : MailchimpSchema.getDefinitions(schema)) {
        Map<String, String> attrs = new LinkedHashMap<String, String>();
        for (int i = 1; i + 1 < def.length; i += 2) {
          attrs.put(def[i], def[i + 1]);
        }
        Map<String, String> extra = tableAttrs.get(((schema.equals("Marketing") ? "" : "Transactional.") + attrs.get("title")).toLowerCase());
        if (extra != null) {
          attrs.putAll(extra);
        }
        list.add(new TableInfo(CATALOG, schema, attrs.get("title"), def[0], attrs));
      }
    }
    Map<String, OperationDefinition> procs = new TreeMap<String, OperationDefinition>(String.CASE_INSENSITIVE_ORDER);
    String name = null;
    Map<String, String> procAttrs = null;
    List<ParamDefinition> params = new ArrayList<ParamDefinition>();
    for (List<String> line : read("mailchimp-procedures.txt")) {
      if (line.get(0).equals("PROCEDURE")) {
        if (name != null) {
          procs.put(name, new OperationDefinition(name, procAttrs, params.toArray(new ParamDefinition[0])));
        }
        name = line.get(1);
        procAttrs = attributes(line, 2, false);
        params = new ArrayList<ParamDefinition>();
      } else {
        params.add(new ParamDefinition(line.get(1), sqlType(line.get(2)), line.get(0).equals("OUTPUT"), attributes(line, 3, true)));
      }
    }
    if (name != null) {
      procs.put(name, new OperationDefinition(name, procAttrs, params.toArray(new ParamDefinition[0])));
    }
    columns = cols;
    procedures = procs;
    tables = list;
  }

  /** The lines of a data file, each split into words; quoted words keep their spaces. */
  private static List<List<String>> read(String file) throws ConnectorException {
    List<List<String>> lines = new ArrayList<List<String>>();
    try (InputStream in = ApiRegistry.class.getResourceAsStream(file)) {
      BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
      String text;
      while ((text = reader.readLine()) != null) {
        text = text.trim();
        if (text.isEmpty() || text.startsWith("#")) {
          continue;
        }
        List<String> words = new ArrayList<String>();
        StringBuilder word = new StringBuilder();
        boolean quoted = false;
        for (char c : (text + " ").toCharArray()) {
          if (c == '"') {
            quoted = !quoted;
          } else if (c == ' ' && !quoted) {
            if (word.length() > 0) {
              words.add(word.toString());
              word.setLength(0);
            }
          } else {
            word.append(c);
          }
        }
        lines.add(words);
      }
    } catch (IOException | NullPointerException e) {
      throw ErrorFactory2.create(0, ErrorCategory.METADATA, "Cannot read the schema file " + file + ".", null);
    }
    return lines;
  }

  /** name=value words as attributes; a bare word is a flag set to true. */
  private static Map<String, String> attributes(List<String> line, int from, boolean column) {
    Map<String, String> attrs = new LinkedHashMap<String, String>();
    for (String word : line.subList(from, line.size())) {
      int eq = word.indexOf('=');
      String key = eq < 0 ? word : word.substring(0, eq);
      String value = eq < 0 ? "true" : word.substring(eq + 1);
      if (key.equals("pseudo")) {
        key = "ispseudocolumn";
      }
      if (column && eq >= 0 && key.indexOf(':') < 0 && !key.equals("values") && !key.equals("required")
          && !key.equals("StreamInput") && !key.equals("IsResultOutput")) {
        key = "other:" + key;
      }
      attrs.put(key, value);
    }
    if (column && attrs.containsKey("other:jsonpath") && !attrs.containsKey("other:internalname")) {
      attrs.put("other:internalname", attrs.get("other:jsonpath").split("/")[0]);
    }
    return attrs;
  }

  private static int sqlType(String type) {
    switch (type) {
      case "int":
        return 4;
      case "bigint":
        return -5;
      case "double":
        return 8;
      case "boolean":
        return 16;
      case "datetime":
        return 93;
      case "date":
        return 91;
      default:
        return 12;
    }
  }

  /** The tables and views of both schemas. */
  public static List<TableInfo> getSchemaTables() throws ConnectorException {
    load();
    return tables;
  }

  /** The table of that name, looked up in the given schema first, then in the other one. */
  public static TableInfo findTable(List<TableInfo> list, String schema, String name) throws ConnectorException {
    TableInfo found = null;
    for (TableInfo t : list) {
      if (t.getName().equalsIgnoreCase(name) && (found == null || t.getSchema().equalsIgnoreCase(schema))) {
        found = t;
      }
    }
    return found;
  }

  /** The schema table that a table listed from the API (ListMembers_x, ListMergeFields_x) takes its columns from. */
  public static String baseTableName(String name) {
    int i = name.indexOf('_');
    if (i > 0 && (StringUtils.startsWith(name, "ListMembers_", true) || StringUtils.startsWith(name, "ListMergeFields_", true))) {
      return name.substring(0, i);
    }
    return name;
  }

  public static TableInfo getTableInfo(DriverConnection connection, String catalog, String schema, String table,
      boolean b1, boolean b2) throws ConnectorException {
    TableInfo info = findTable(connection.listTables(), schema, table);
    if (info == null) {
      throw ErrorFactory2.create(0, ErrorCategory.METADATA, "Table [{0}] not found.", new Object[] {table});
    }
    return info;
  }

  public static TableInfo getTableDefinition(Session session, String catalog, String schema, String table, boolean b1,
      boolean b2) throws ConnectorException {
    TableInfo info = findTable(getSchemaTables(), schema, baseTableName(table));
    if (info == null) {
      throw ErrorFactory2.create(0, ErrorCategory.METADATA, "Table [{0}] not found.", new Object[] {table});
    }
    return info;
  }

  /** The columns of a table, with the table they belong to. */
  public static TableMetadata getTableMetadata(RequestContext context, String catalog, String schema, String table)
      throws ConnectorException {
    return getTableMetadata((DriverConnection) context.getObject("connection"), table);
  }

  /** The columns of a table of the connection. */
  public static TableMetadata getTableMetadata(DriverConnection connection, String table) throws ConnectorException {
    TableInfo info = getTableInfo(connection, connection.getCatalog(), connection.getSchema(), table, true, true);
    List<ColumnInfo> list = columns.get((info.getSchema().equals("Marketing") ? "" : "Transactional.") + baseTableName(info.getName()));
    return new TableMetadata(info, list == null ? new ArrayList<ColumnInfo>() : list);
  }

  /** The connection settings a HTTP request of the operation takes over (timeout). */
  public static Map<String, String> getTransportOptions(RequestContext request) {
    Map<String, String> options = new HashMap<String, String>();
    ProviderConnection connection = (ProviderConnection) request.getObject("connection");
    if (connection != null && connection.getProperty("timeout") != null) {
      options.put("timeout", connection.getProperty("timeout"));
    }
    return options;
  }

  /** Copies the connection's defaults the requests take (timeout) into the parameters. */
  public static void applyDefaults(ParameterSet params, ConnectionConfig config) {
    if (!StringUtils.isNullOrEmpty(config.getSetting("timeout"))) {
      params.addParameter("timeout", config.getSetting("timeout"));
    }
  }

  /** The name of the stored procedure a query calls. */
  public static String getOperationName(Query query) {
    return query.getStatement().procedureName;
  }

  public static OperationDefinition getProcedure(String name) throws ConnectorException {
    load();
    return procedures.get(name);
  }

  public static List<OperationDefinition> getProcedures() throws ConnectorException {
    load();
    return new ArrayList<OperationDefinition>(procedures.values());
  }

  /** Whether the comma list of operators a column supports holds the operator ("=" when the list is empty). */
  public static boolean supportsOperator(String supported, Operator operator) {
    String[] ops = StringUtils.split(StringUtils.coalesce(supported, "="), true, ',');
    return StringUtils.contains(ops, operator.getSymbol(), true);
  }

  /** Puts the literal a parameter holds into the condition. */
  public static void fillCondition(ParamValue value, FilterCondition condition) {
    condition.value = value == null || value.getValue() == null ? null : value.getValue().asString(null);
  }

  /** The JSON type a value of the SQL type is written as. */
  public static int toJsonType(int sqlType, int defaultType) {
    switch (sqlType) {
      case -5:
      case 4:
      case 8:
        return JsonType.NUMBER;
      case 16:
        return JsonType.BOOLEAN;
      default:
        return defaultType;
    }
  }
}
