package PridaNex;

/** The parsed form of a request's SQL. */
public class Query {
  private final SqlStatement statement;

  public Query(SqlStatement statement) {
    this.statement = statement;
  }

  public SqlStatement getStatement() {
    return statement;
  }
}
