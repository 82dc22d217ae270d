package PridaNex;

/** A prepared request: the statement it was prepared from, or the stored procedure it calls. */
public class Request {
  private final Statement statement;
  private final TableRef procedure;
  private Query query;

  public Request(Statement statement) {
    this(statement, (TableRef) null);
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

  public Request(Statement statement, Query query) {
    this(statement);
    this.query = query;
  }

  public Query getQuery() {
    return query;
  }
}
