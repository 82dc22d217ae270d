package PridaNex;

/** A parsed statement with what the engine decided for it: the LIMIT / OFFSET pushed to the provider, its table. */
public class Query implements QuerySpec {
  private final QueryStatement statement;
  private LimitSpec limit = new LimitSpec(-1, -1);
  private TableInfo target;
  private DriverStatement hints = new DriverStatement();

  public Query(QueryStatement statement) {
    this.statement = statement;
  }

  public QueryStatement getStatement() {
    return statement;
  }

  public StatementType getStatementType() {
    return statement.getType();
  }

  public boolean isProcedureCall() {
    return statement.getType() == StatementType.EXECUTE;
  }

  public ColumnSelect getClause() {
    return new ColumnSelect(statement);
  }

  public ColumnSelect getUpdateClause() {
    return getClause();
  }

  public ColumnSelect getInsertClause() {
    return getClause();
  }

  public LimitSpec getLimit() {
    return limit;
  }

  public void setLimit(LimitSpec limit) {
    this.limit = limit;
  }

  /** The table the statement reads or changes. */
  public TableInfo getTarget() {
    return target;
  }

  public void setTarget(TableInfo target) {
    this.target = target;
  }

  /** The hints the query evaluation left for the operation (hassearchendpointfilter). */
  public DriverStatement getHints() {
    return hints;
  }

  public void setHints(DriverStatement hints) {
    this.hints = hints;
  }

  @Override
  public SourceItem getTable() {
    return new SourceItem(statement.getTable());
  }
}
