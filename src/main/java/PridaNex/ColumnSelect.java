package PridaNex;

/** SelectClause under the name the filter builder reads a select list with. */
public class ColumnSelect extends SelectClause {
  public ColumnSelect(QueryStatement statement) {
    super(statement);
  }

  public CloneableList<ExprTerm> getColumns() {
    return getFields();
  }
}
