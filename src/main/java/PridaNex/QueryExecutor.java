package PridaNex;

/** Runs a SQL statement of an operation on its connection (the SELECT before an UPDATE, a #temp table). */
public class QueryExecutor {
  private Context2 context;
  private String sql;

  public QueryExecutor prepare(DriverConnection connection, int type, String sql) {
    this.context = connection.getContext();
    this.sql = sql;
    return this;
  }

  public QueryResult execute(ExecutionOptions options) throws ConnectorException {
    return run(context, sql);
  }

  /** The rows of the statement, a SELECT from a #temp table included. */
  public static QueryResult query(Context2 context, String sql, String catalog, String schema, boolean b1, boolean b2)
      throws ConnectorException {
    if (!StringUtils.startsWith(sql.trim(), "SELECT", true)) {
      sql = "SELECT * FROM [" + sql.trim() + "]";
    }
    return run(context, sql);
  }

  private static QueryResult run(Context2 context, String sql) throws ConnectorException {
    try {
      return new QueryResult(context.execute(context.prepare(new Statement(sql, null, null, null)), null, 0));
    } catch (ConnectorException e) {
      throw e;
    } catch (Exception e) {
      throw ExceptionUtils.wrap(e);
    }
  }
}
