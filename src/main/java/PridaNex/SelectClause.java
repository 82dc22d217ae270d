package PridaNex;

/** The part of a statement a handler reads: its table, select list, column values and INSERT items. */
public class SelectClause {
  protected final QueryStatement statement;

  public SelectClause(QueryStatement statement) {
    this.statement = statement;
  }

  public String getTableName() {
    return statement.getTableName();
  }

  public CloneableList<ExprTerm> getFields() {
    return statement.getColumns();
  }

  public CloneableList<ExprTerm> getItems() {
    return statement.getTerms();
  }

  public ValueList getValues() {
    return statement.getValues();
  }
}
