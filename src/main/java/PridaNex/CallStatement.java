package PridaNex;

/**
 * Parses a CALL statement with an optional parameter list.
 */
public class CallStatement extends SqlStatement {

  public CallStatement(SqlCommand command) {
    super(command);
  }

  public CallStatement(SqlParser parser, SqlCommand command) throws Exception {
    super(command);
    parser.next();

    parseProcedureName(parser);
    // optional parameter list
    if (parser.peek().matches(SqlTokens.OPEN_PAREN.text))
    {
      parser.next();
      parseParameters(parser);
    }
  }

  private void parseProcedureName(SqlParser parser) throws Exception {
    TableRef tableRef = SqlParsing.parseTableName(parser, parseContext);
    if (StringUtils.isNullOrEmpty(tableRef.getName())) {
      throw parser.error(Messages.get("Expected stored procedure name but statement ended prematurely."));
    }
    procedureName = tableRef.getName();
    procedure = TableRef.resolve(tableRef.getCatalog(), tableRef.getSchema(), procedureName).build();
  }

  // Only parameter markers are accepted; default values are skipped
  private void parseParameters(SqlParser parser) throws Exception {
    while (true) {
      AbstractRecord expr = SqlParsing.parseExpression(parser, this);
      if (expr == null) {
        break;
      }
      if (SqlParsing.isDefault(expr)) {
        // skipped
      } else if (expr instanceof ParamValue) {
        parameters.add(((ParamValue) expr));
      } else {
        throw parser.error(Messages.format("Expected '?' but found: {0}.", new Object[] {parser.current().text}));
      }
      if (!parser.peek().matches(",")) {
        break;
      }
      parser.next();

    }
    parser.expect(SqlTokens.CLOSE_PAREN.text);
  }

  @Override
  public StatementType getType() {
    return StatementType.CALL;
  }

  @Override
  public void apply(ExecutionState state) throws Exception {
    procedure.apply(state);
  }

  /**
   * Returns the name of the stored procedure to be called.
   */
  public String getProcedureName() {
    return procedureName;
  }

  @Override
  public Object clone() {
    CallStatement other = new CallStatement(null);
    other.copyFrom(this);
    return other;
  }

  @Override
  protected void copyFrom(SqlStatement source) {
    super.copyFrom(source);
  }

}
