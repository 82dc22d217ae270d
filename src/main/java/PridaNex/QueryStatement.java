package PridaNex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A parsed SELECT, INSERT, UPDATE, DELETE or EXECUTE statement:
 * SELECT columns | * | COUNT(*) FROM table [WHERE condition] [ORDER BY column [ASC|DESC], ...] [LIMIT n [OFFSET m]];
 * INSERT INTO table (columns) VALUES (values); UPDATE table SET column = value, ... [WHERE condition];
 * DELETE FROM table [WHERE condition]; EXEC[UTE] procedure [name = value, ...].
 * Conditions are comparisons (=, <>, <, >, <=, >=, [NOT] IN, [NOT] LIKE, IS [NOT] NULL) joined by AND, OR, NOT.
 */
public class QueryStatement extends SqlStatement {
  private StatementType type;
  private CloneableList<ExprTerm> columns = new CloneableList<ExprTerm>();
  private CloneableList<ExprTerm> terms = new CloneableList<ExprTerm>();
  private Expression where;
  private List<SortSpec> orderBy = new ArrayList<SortSpec>();
  private int maxRows = -1;
  private int offset = -1;
  private final List<ParamValue> markers = new ArrayList<ParamValue>();

  public QueryStatement(SqlCommand command) {
    super(command);
  }

  public QueryStatement(SqlParser parser, SqlCommand command) throws Exception {
    super(command);
    SqlParser.Token t = parser.next();
    if (t.matches("SELECT")) {
      type = StatementType.SELECT;
      parseSelect(parser);
    } else if (t.matches("INSERT")) {
      type = StatementType.INSERT;
      parser.expect("INTO");
      table = SqlParsing.parseTableName(parser, parseContext);
      List<String> names = new ArrayList<String>();
      parser.expect("(");
      do {
        names.add(parser.next().text);
      } while (parser.next().matches(","));
      parser.expect("VALUES");
      parser.expect("(");
      for (int i = 0; i < names.size(); i++) {
        terms.add(new SelectTerm(names.get(i), null, parseOperand(parser)));
        parser.next();
      }
      if (!parser.current().matches(")")) {
        throw parser.error("The numbers of columns and values of the INSERT differ.");
      }
    } else if (t.matches("UPDATE")) {
      type = StatementType.UPDATE;
      table = SqlParsing.parseTableName(parser, parseContext);
      parser.expect("SET");
      do {
        String name = parser.next().text;
        parser.expect("=");
        terms.add(new SelectTerm(name, null, parseOperand(parser)));
      } while (accept(parser, ","));
      parseWhere(parser);
    } else if (t.matches("DELETE")) {
      type = StatementType.DELETE;
      parser.expect("FROM");
      table = SqlParsing.parseTableName(parser, parseContext);
      parseWhere(parser);
    } else if (t.matches("EXEC") || t.matches("EXECUTE")) {
      type = StatementType.EXECUTE;
      procedure = SqlParsing.parseTableName(parser, parseContext);
      procedureName = procedure.getName();
      while (parser.peek().type != SqlParser.Token.Type.END && !parser.peek().matches(";")) {
        String name = parser.next().text;
        if (name.startsWith("@")) {
          name = name.substring(1);
        }
        parser.expect("=");
        terms.add(new SelectTerm(name, null, parseOperand(parser)));
        accept(parser, ",");
      }
    } else {
      throw parser.error("Expected SELECT, INSERT, UPDATE, DELETE or EXECUTE but found: " + t.text + ".");
    }
    accept(parser, ";");
    if (parser.peek().type != SqlParser.Token.Type.END) {
      throw parser.error("Unexpected text after the statement: " + parser.peek().text + ".");
    }
  }

  private void parseSelect(SqlParser parser) throws Exception {
    do {
      columns.add(parseSelectItem(parser));
    } while (accept(parser, ","));
    parser.expect("FROM");
    table = SqlParsing.parseTableName(parser, parseContext);
    if (table.getName() == null) {
      throw parser.error("Expected a table name after FROM.");
    }
    parseWhere(parser);
    if (accept(parser, "ORDER")) {
      parser.expect("BY");
      do {
        String column = parser.next().text;
        SortDirection direction = accept(parser, "DESC") ? SortDirection.Desc : SortDirection.Asc;
        accept(parser, "ASC");
        orderBy.add(new SortSpec(column, direction));
      } while (accept(parser, ","));
    }
    if (accept(parser, "LIMIT")) {
      maxRows = Integer.parseInt(parser.next().text);
      if (accept(parser, "OFFSET")) {
        offset = Integer.parseInt(parser.next().text);
      }
    }
  }

  private ExprTerm parseSelectItem(SqlParser parser) throws Exception {
    SqlParser.Token t = parser.next();
    ExprTerm item;
    if (t.matches("*")) {
      return new SelectTerm("*", null, null);
    }
    if (t.type == SqlParser.Token.Type.IDENTIFIER && parser.peek().matches("(")) {
      parser.next();
      List<AbstractRecord> args = new ArrayList<AbstractRecord>();
      if (accept(parser, "*")) {
        args.add(new SpecialTerm());
      } else if (!parser.peek().matches(")")) {
        do {
          args.add(parseOperand(parser));
        } while (accept(parser, ","));
      }
      parser.expect(")");
      return new FunctionTerm(t.text, parseAlias(parser), args);
    }
    AbstractRecord value = operand(parser, t);
    String name = value instanceof ColumnRef ? ((ColumnRef) value).getColumnName() : t.text;
    return new SelectTerm(name, parseAlias(parser), value);
  }

  private String parseAlias(SqlParser parser) throws Exception {
    if (accept(parser, "AS") || parser.peek().type == SqlParser.Token.Type.QUOTED_IDENTIFIER
        || parser.peek().type == SqlParser.Token.Type.IDENTIFIER && !parser.peek().matches("FROM")) {
      return parser.next().text;
    }
    return null;
  }

  private void parseWhere(SqlParser parser) throws Exception {
    if (accept(parser, "WHERE")) {
      where = parseOr(parser);
    }
  }

  private Expression parseOr(SqlParser parser) throws Exception {
    Expression left = parseAnd(parser);
    while (accept(parser, "OR")) {
      left = new AndOrExpr(left, LogicalOperator.Or, parseAnd(parser));
    }
    return left;
  }

  private Expression parseAnd(SqlParser parser) throws Exception {
    Expression left = parseNot(parser);
    while (accept(parser, "AND")) {
      left = new AndOrExpr(left, LogicalOperator.And, parseNot(parser));
    }
    return left;
  }

  private Expression parseNot(SqlParser parser) throws Exception {
    if (accept(parser, "NOT")) {
      return new NotExpr(parseNot(parser));
    }
    if (parser.peek().matches("(")) {
      parser.next();
      if (parser.peek().matches("SELECT")) {
        throw parser.error("A sub-query must follow IN.");
      }
      Expression inner = parseOr(parser);
      if (accept(parser, ",")) {
        List<AbstractRecord> items = new ArrayList<AbstractRecord>();
        items.add(inner);
        do {
          items.add(parseOperand(parser));
        } while (accept(parser, ","));
        parser.expect(")");
        parser.expect("IN");
        return new BinaryCondition(new ListValue(items.toArray(new AbstractRecord[0]), null), Operator.IN, parseList(parser));
      }
      parser.expect(")");
      return inner;
    }
    return parseComparison(parser);
  }

  private Expression parseComparison(SqlParser parser) throws Exception {
    AbstractRecord left = parseOperand(parser);
    boolean not = accept(parser, "NOT");
    if (accept(parser, "IN")) {
      return negate(new ComparisonExpr(left, Operator.IN, parseList(parser)), not);
    }
    if (accept(parser, "LIKE")) {
      return negate(new ComparisonExpr(left, Operator.LIKE, parseOperand(parser)), not);
    }
    if (not) {
      throw parser.error("Expected IN or LIKE after NOT.");
    }
    if (accept(parser, "IS")) {
      boolean isNot = accept(parser, "NOT");
      parser.expect("NULL");
      return new ComparisonExpr(left, isNot ? Operator.IS_NOT_NULL : Operator.IS_NULL, null);
    }
    SqlParser.Token op = parser.next();
    for (Operator o : Operator.values()) {
      if (op.type == SqlParser.Token.Type.SYMBOL && op.text.equals(o.getSymbol())) {
        return new ComparisonExpr(left, o, parseOperand(parser));
      }
    }
    if (op.matches("!=")) {
      return new ComparisonExpr(left, Operator.NOT_EQUAL, parseOperand(parser));
    }
    throw parser.error("Expected a comparison operator but found: " + op.text + ".");
  }

  private Expression negate(Expression condition, boolean not) {
    return not ? new NotExpr(condition) : condition;
  }

  /** ( value, ... ) or ( SELECT ... ). */
  private ListValue parseList(SqlParser parser) throws Exception {
    parser.expect("(");
    if (parser.peek().matches("SELECT")) {
      QueryStatement sub = new QueryStatement(command);
      sub.type = StatementType.SELECT;
      parser.next();
      sub.parseSelect(parser);
      parser.expect(")");
      return new ListValue(new AbstractRecord[0], sub);
    }
    List<AbstractRecord> items = new ArrayList<AbstractRecord>();
    do {
      items.add(parseOperand(parser));
    } while (accept(parser, ","));
    parser.expect(")");
    return new ListValue(items.toArray(new AbstractRecord[0]), null);
  }

  private AbstractRecord parseOperand(SqlParser parser) throws Exception {
    return operand(parser, parser.next());
  }

  /** A column (name or table.name), a literal, or a parameter marker. */
  private AbstractRecord operand(SqlParser parser, SqlParser.Token t) throws Exception {
    switch (t.type) {
      case STRING:
        return new ParamValue(null, new ValueHolder(ValueType.STRING, t.text));
      case NUMBER:
        return new NumberValue(t.text);
      case PARAMETER:
        ParamValue marker = new ParamValue(t.text, null);
        markers.add(marker);
        return marker;
      case IDENTIFIER:
        if (t.matches("NULL")) {
          return new ParamValue(null, new ValueHolder(ValueType.NULL, null));
        }
        if (t.matches("TRUE") || t.matches("FALSE")) {
          return new ParamValue(null, new ValueHolder(ValueType.BOOLEAN, t.text.toLowerCase()));
        }
        // fall through
      case QUOTED_IDENTIFIER:
        if (accept(parser, ".")) {
          return new ColumnRef(new TableRef(null, null, t.text), parser.next().text);
        }
        return new ColumnRef(table, t.text);
      default:
        throw parser.error("Expected a column or a value but found: " + (t.type == SqlParser.Token.Type.END ? "the end of the statement" : t.text) + ".");
    }
  }

  private static boolean accept(SqlParser parser, String text) throws Exception {
    if (parser.peek().matches(text)) {
      parser.next();
      return true;
    }
    return false;
  }

  @Override
  public StatementType getType() {
    return type;
  }

  public String getTableName() {
    return table == null ? null : table.getName();
  }

  public CloneableList<ExprTerm> getColumns() {
    return columns;
  }

  /** The column = value items of INSERT and UPDATE, the name = value inputs of EXECUTE. */
  public CloneableList<ExprTerm> getTerms() {
    return terms;
  }

  public Expression getWhere() {
    return where;
  }

  void setWhere(Expression where) {
    this.where = where;
  }

  void setLimit(int maxRows, int offset) {
    this.maxRows = maxRows;
    this.offset = offset;
  }

  public List<SortSpec> getOrderBy() {
    return orderBy;
  }

  public int getMaxRows() {
    return maxRows;
  }

  public int getOffset() {
    return offset;
  }

  public String getProcedureName() {
    return procedureName;
  }

  /** The parameter markers in the order they stand in the text. */
  public List<ParamValue> getMarkers() {
    return markers;
  }

  /** The column = literal pairs that the WHERE clause ANDs, then the SET / VALUES pairs. */
  public ValueList getValues() {
    ValueList values = new ValueList();
    collectValues(where, values);
    for (ExprTerm term : terms) {
      if (term.getValueNode() != null && term.getValueNode().getValue() != null && !values.containsKey(term.getName())) {
        values.put(term.getName(), term.getValueNode().getValue().asString(null));
      }
    }
    return values;
  }

  private static void collectValues(AbstractRecord node, ValueList values) {
    if (node instanceof AndOrExpr && ((AndOrExpr) node).getOperator() == LogicalOperator.And) {
      collectValues(((AndOrExpr) node).getLeft(), values);
      collectValues(((AndOrExpr) node).getRight(), values);
    } else if (node instanceof ComparisonExpr && !(node instanceof BinaryCondition)) {
      ComparisonExpr c = (ComparisonExpr) node;
      if (c.getOperator() == Operator.EQUAL && c.getLeft() instanceof ColumnRef && c.getRight() != null
          && c.getRight().getValue() != null) {
        values.put(((ColumnRef) c.getLeft()).getColumnName(), c.getRight().getValue().asString(null));
      }
    }
  }

  public QueryStatement getSelect() {
    return this;
  }

  public SourceList getFrom() {
    return new SourceList(Collections.singletonList(new SourceItem(table)));
  }

  /** Runs the statement on the state's context. */
  @Override
  public void apply(ExecutionState state) throws Exception {
    Statement statement = new Statement(null, null, null, null);
    statement.setQuery(new ParsedQuery(this));
    state.setResult(state.getContext().execute(new Request(statement), state.getParameters(), 0));
  }

  @Override
  public Object clone() {
    QueryStatement copy = new QueryStatement(command);
    copy.copyFrom(this);
    return copy;
  }

  @Override
  protected void copyFrom(SqlStatement source) {
    super.copyFrom(source);
    QueryStatement q = (QueryStatement) source;
    type = q.type;
    columns = new CloneableList<ExprTerm>();
    columns.addAll(q.columns);
    terms = q.terms;
    where = q.where;
    orderBy = new ArrayList<SortSpec>(q.orderBy);
    maxRows = q.maxRows;
    offset = q.offset;
    markers.addAll(q.markers);
  }
}
