package PridaNex;

/** Base of a parsed SQL statement: the command it came from, what parsing found, and how it runs. */
public abstract class SqlStatement implements DeepCloneable {
  protected SqlCommand command;
  protected Object parseContext;
  protected TableRef table;
  protected String procedureName;
  protected TableRef procedure;
  protected CloneableList<ParamValue> parameters = new CloneableList<ParamValue>();

  public SqlStatement(SqlCommand command) {
    this.command = command;
  }

  public abstract StatementType getType();

  public TableRef getTable() {
    return table;
  }

  public abstract void apply(ExecutionState state) throws Exception;

  @Override
  public abstract Object clone();

  @SuppressWarnings("unchecked")
  protected void copyFrom(SqlStatement source) {
    command = source.command;
    parseContext = source.parseContext;
    table = source.table;
    procedureName = source.procedureName;
    procedure = source.procedure;
    parameters = (CloneableList<ParamValue>) source.parameters.clone();
  }
}
