package PridaNex;

/** A prepared request: the statement it was prepared from and its parsed query, or the procedure it calls. */
public class Request {
  private Statement statement;
  private TableRef procedure;
  private Query query;

  public Request(Statement statement) {
    this.statement = statement;
  }

  public Request(TableRef procedure) {
    this.procedure = procedure;
  }

  public Request(Statement statement, Query query) {
    this(statement);
    this.query = query;
  }

  public Query getQuery() {
    return query;
  }

  public Statement getStatement() {
    return statement;
  }

  public TableRef getProcedure() {
    return procedure;
  }
}
