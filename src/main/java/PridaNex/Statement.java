package PridaNex;

/** SQL text and its parameters, as given to Context2.prepare. */
public class Statement {
  private final String sql;
  private final Object parameters;

  public Statement(String sql, Object parameters, Object options, Object owner) {
    this.sql = sql;
    this.parameters = parameters;
  }

  public String getSql() {
    return sql;
  }

  public Object getParameters() {
    return parameters;
  }

  private Query query;

  /** The parsed form of the text, set when the statement is prepared. */
  public Query getQuery() {
    return query;
  }

  public void setQuery(Query query) {
    this.query = query;
  }

  public QuerySpec getQuerySpec() {
    return query;
  }

  private SqlStatement parsed;

  /** The parsed statement that runs itself (CALL), set when the statement is prepared. */
  public SqlStatement getParsed() {
    return parsed;
  }

  public void setParsed(SqlStatement parsed) {
    this.parsed = parsed;
  }
}
