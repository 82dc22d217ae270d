package PridaNex;

/** A prepared request: the statement it was prepared from, or the stored procedure it calls. */
public class Request {
  private final Statement statement;
  private final TableRef procedure;

  public Request(Statement statement) {
    this(statement, (TableRef) null);
  }

  /** A request for a query parsed elsewhere. */
  public Request(Statement statement, Query query) {
    this(statement);
    this.query = query;
  }

  public Request(TableRef procedure) {
    this(null, procedure);
  }

  private Request(Statement statement, TableRef procedure) {
    this.statement = statement;
    this.procedure = procedure;
  }

  public Statement getStatement() {
    return statement;
  }

  public TableRef getProcedure() {
    return procedure;
  }

  private ParallelOptions parallelOptions;
  private Query query;

  public Query getQuery() {
    return query != null || statement == null ? query : statement.getQuery();
  }

  /** How the pages of the request may be read side by side, or null to read them one after the other. */
  public ParallelOptions getParallelOptions() {
    return parallelOptions;
  }

  public void setParallelOptions(ParallelOptions parallelOptions) {
    this.parallelOptions = parallelOptions;
  }
}
