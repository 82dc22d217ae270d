package PridaNex;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.regex.Pattern;

/**
 * The SQL layer of a connection: parses statements, asks the query evaluation (ConnectorFactory's QueryEvaluation)
 * what the provider answers, and evaluates the rest of a SELECT on the rows: WHERE, ORDER BY, OFFSET, LIMIT,
 * COUNT and the select list.
 */
public class ContextWrapper extends DelegatingConnection {
  public ContextWrapper(Session session, Context2 delegate) {
    super(session, delegate);
    ((ConnectionSettings) session).getAttributes().putIfAbsent("context", this);
  }

  @Override
  public Request prepare(Statement statement) throws Exception {
    SqlParser parser = new SqlParser(statement.getSql());
    if (parser.peek().matches("CALL")) {
      statement.setParsed(new CallStatement(parser, null));
    } else {
      statement.setQuery(new ParsedQuery(new QueryStatement(parser, null)));
    }
    return new Request(statement);
  }

  @Override
  public Result execute(Request request, ResizableList params, int timeout) throws Exception {
    if (request.getProcedure() != null) {
      return delegate.execute(request, params, timeout);
    }
    if (request.getStatement().getParsed() != null) {
      ExecutionState state = new ExecutionState(this, params);
      request.getStatement().getParsed().apply(state);
      return state.getResult();
    }
    QueryStatement statement = request.getQuery().getStatement();
    List<ParamValue> markers = statement.getMarkers();
    for (int i = 0; i < markers.size(); i++) {
      Object value = params != null && i < params.size() && params.get(i) != null ? params.get(i).getValue() : null;
      markers.get(i).bind(new ValueHolder(value == null ? ValueType.NULL : ValueType.STRING, value == null ? null : value.toString()));
    }
    if (statement.getTableName() != null && statement.getTableName().startsWith("#")) {
      return tempTable(statement);
    }
    if (statement.getType() != StatementType.SELECT) {
      return delegate.execute(request, params, timeout);
    }
    DriverConnection connection = new DriverConnection((ConnectionSettings) context, this);
    connection.useSchema(statement.getTable().getSchema());
    TableMetadata metadata = ApiRegistry.getTableMetadata(connection, statement.getTableName());
    BaseQueryRewriter rewriter = (BaseQueryRewriter) ((Class) ConnectorFactory.config.get(ProviderProperty.QueryEvaluation))
      .getDeclaredConstructor().newInstance();
    rewriter.init(connection, metadata, statement);
    RewriteOutcome outcome = rewriter.rewrite(request);
    ComparisonExpr in = keyIn(statement.getWhere(), rewriter.filterTerms);
    if (in != null) {
      // the API takes one key value at a time: the rows of each value of the key's IN list
      List<Map> union = new ArrayList<Map>();
      for (AbstractRecord item : ((ListValue) in.getRight()).getItems()) {
        Statement one = new Statement(request.getStatement().getSql(), params, null, null);
        one.setQuery(new ParsedQuery(withCondition(statement, new String[] {((ColumnRef) in.getLeft()).getColumnName()},
          new String[] {item.getValue().asString(null)})));
        Request part = new Request(one);
        part.setParallelOptions(request.getParallelOptions());
        union.addAll(toRows(execute(part, params, timeout)));
      }
      return finish(statement, union, columnNames(metadata), false, false, this);
    }
    QueryStatement provided = (QueryStatement) statement.clone();
    if (!outcome.countPushed) {
      provided.getColumns().clear();
      provided.getColumns().add(new SelectTerm("*", null, null));
    }
    ParsedQuery query = new ParsedQuery(provided);
    query.setLimit(new LimitSpec(outcome.limitPushed ? statement.getMaxRows() : -1, outcome.offsetPushed ? statement.getOffset() : -1));
    query.setHints(rewriter.getQueryHints());
    Statement text = new Statement(request.getStatement().getSql(), params, null, null);
    text.setQuery(query);
    Request providerRequest = new Request(text);
    providerRequest.setParallelOptions(request.getParallelOptions());
    Result rows = delegate.execute(providerRequest, params, timeout);
    if (outcome.countPushed) {
      ExprTerm count = statement.getColumns().get(0);
      String name = StringUtils.coalesce(count.getAlias(), count.getName().toLowerCase());
      List<Object[]> values = new ArrayList<Object[]>();
      for (Map row : toRows(rows)) {
        values.add(new Object[] {row.get(StringUtils.normalize(name))});
      }
      return new Result(java.util.Collections.singletonList(name), values);
    }
    return finish(statement, toRows(rows), columnNames(metadata), outcome.limitPushed, outcome.offsetPushed, this);
  }

  /** A #temp table of the connection: INSERT adds a row, SELECT reads the rows (a procedure's aggregate input). */
  private Result tempTable(QueryStatement statement) throws Exception {
    List<HashMap> rows = (List<HashMap>) ((ConnectionSettings) context).getAttributes()
      .computeIfAbsent("temp:" + statement.getTableName().toLowerCase(), k -> new ArrayList<HashMap>());
    if (statement.getType() == StatementType.INSERT) {
      rows.add(new HashMap(statement.getValues()));
      return ProviderContext.toResult(java.util.Collections.singletonList(new HashMap(Map.of("@affectedrows", "1"))));
    }
    Result all = ProviderContext.toResult(rows);
    return finish(statement, toRows(all), all.getColumnNames());
  }

  /** A key IN (values) left to the provider, unless the key also has an = condition. */
  private static ComparisonExpr keyIn(AbstractRecord where, List<AbstractRecord> engineTerms) {
    List<AbstractRecord> conjuncts = new ArrayList<AbstractRecord>();
    BaseQueryRewriter.split(where, conjuncts);
    ComparisonExpr in = null;
    Set<String> equal = new HashSet<String>();
    for (AbstractRecord term : conjuncts) {
      if (term instanceof ComparisonExpr && !(term instanceof BinaryCondition) && ((ComparisonExpr) term).getLeft() instanceof ColumnRef) {
        ComparisonExpr c = (ComparisonExpr) term;
        if (c.getOperator() == Operator.IN && ((ListValue) c.getRight()).getSubQuery() == null && !engineTerms.contains(c)) {
          in = c;
        } else if (c.getOperator() == Operator.EQUAL) {
          equal.add(((ColumnRef) c.getLeft()).getColumnName().toLowerCase());
        }
      }
    }
    return in == null || equal.contains(((ColumnRef) in.getLeft()).getColumnName().toLowerCase()) ? null : in;
  }

  static List<String> columnNames(TableMetadata metadata) throws ConnectorException {
    List<String> names = new ArrayList<String>();
    for (int i = 0; i < metadata.getColumnCount(); i++) {
      if (!StringUtils.toBoolean(metadata.getColumnAt(i).getAttribute("ispseudocolumn"), false)) {
        names.add(metadata.getColumnAt(i).getName());
      }
    }
    return names;
  }

  /** The columns of the table a SELECT reads. */
  static List<String> columnsOf(Context2 context, QueryStatement statement) throws Exception {
    Context2 top = context;
    while (top != null && !(top instanceof ContextWrapper)) {
      top = top.getDelegate();
    }
    ContextWrapper wrapper = (ContextWrapper) top;
    DriverConnection connection = new DriverConnection((ConnectionSettings) wrapper.context, wrapper);
    return columnNames(ApiRegistry.getTableMetadata(connection, statement.getTableName()));
  }

  /** The rows of a Result as maps from column name (any case) to value. */
  static List<Map> toRows(Result result) {
    List<Map> rows = new ArrayList<Map>();
    for (Object[] values : result.getRows()) {
      TreeMap<String, Object> row = new TreeMap<String, Object>(String.CASE_INSENSITIVE_ORDER);
      for (int i = 0; i < values.length; i++) {
        row.put(result.getColumnNames().get(i), values[i]);
      }
      rows.add(row);
    }
    return rows;
  }

  /** A copy of the SELECT that reads every column of the rows whose columns have the values, with no LIMIT or order. */
  static QueryStatement withCondition(QueryStatement statement, String[] columns, String[] values) {
    QueryStatement copy = (QueryStatement) statement.clone();
    copy.getColumns().clear();
    copy.getColumns().add(new SelectTerm("*", null, null));
    copy.getOrderBy().clear();
    Expression where = copy.getWhere();
    for (int i = 0; i < columns.length; i++) {
      Expression equal = new ComparisonExpr(new ColumnRef(statement.getTable(), columns[i]), Operator.EQUAL,
        new ParamValue(null, new ValueHolder(ValueType.STRING, values[i])));
      where = where == null ? equal : new AndOrExpr(where, LogicalOperator.And, equal);
    }
    copy.setWhere(where);
    copy.setLimit(-1, -1);
    return copy;
  }

  static Result finish(QueryStatement statement, List<Map> rows, List<String> columns) throws Exception {
    return finish(statement, rows, columns, false, false, null);
  }

  /** WHERE, ORDER BY, OFFSET, LIMIT, COUNT and the select list of the statement, on the rows. */
  static Result finish(QueryStatement statement, List<Map> rows, List<String> columns, boolean limitDone,
      boolean offsetDone, Context2 context) throws Exception {
    List<Map> kept = new ArrayList<Map>();
    Map<ListValue, Set<List<String>>> subQueries = new HashMap<ListValue, Set<List<String>>>();
    for (Map row : rows) {
      if (statement.getWhere() == null || Boolean.TRUE.equals(test(statement.getWhere(), row, context, subQueries))) {
        kept.add(row);
      }
    }
    for (int i = statement.getOrderBy().size() - 1; i >= 0; i--) {
      SortSpec sort = statement.getOrderBy().get(i);
      Comparator<Map> order = (a, b) -> compare(a.get(sort.getSortColumn()), b.get(sort.getSortColumn()));
      kept.sort(sort.getDirection() == SortDirection.Desc ? order.reversed() : order);
    }
    int from = offsetDone ? 0 : Math.max(0, statement.getOffset());
    int to = limitDone || statement.getMaxRows() < 0 ? kept.size() : Math.min(kept.size(), from + statement.getMaxRows());
    List<Map> all = kept;
    kept = from >= kept.size() ? new ArrayList<Map>() : kept.subList(from, to);
    List<String> names = new ArrayList<String>();
    List<Object[]> values = new ArrayList<Object[]>();
    boolean count = false;
    for (ExprTerm term : statement.getColumns()) {
      count |= term instanceof FunctionSpec && term.getName().equalsIgnoreCase("COUNT");
    }
    if (count) {
      Object[] row = new Object[statement.getColumns().size()];
      for (ExprTerm term : statement.getColumns()) {
        names.add(StringUtils.coalesce(term.getAlias(), term.getName().toLowerCase()));
        long n = 0;
        AbstractRecord arg = term instanceof FunctionSpec && !((FunctionSpec) term).getArguments().isEmpty()
          ? ((FunctionSpec) term).getArguments().get(0) : null;
        for (Map r : all) {
          n += arg instanceof ColumnRef && r.get(((ColumnRef) arg).getColumnName()) == null ? 0 : 1;
        }
        row[names.size() - 1] = term instanceof FunctionSpec ? String.valueOf(n) : (kept.isEmpty() ? null : value(term, kept.get(0)));
      }
      values.add(row);
      return new Result(names, values);
    }
    List<ExprTerm> items = new ArrayList<ExprTerm>();
    for (ExprTerm term : statement.getColumns()) {
      if (term.getName().equals("*")) {
        for (String c : columns) {
          items.add(new SelectTerm(c, null, new ColumnRef(statement.getTable(), c)));
        }
      } else {
        items.add(term);
      }
    }
    for (ExprTerm term : items) {
      names.add(StringUtils.coalesce(term.getAlias(), term.getName()));
    }
    for (Map r : kept) {
      Object[] row = new Object[items.size()];
      for (int i = 0; i < row.length; i++) {
        row[i] = value(items.get(i), r);
      }
      values.add(row);
    }
    return new Result(names, values);
  }

  private static Object value(ExprTerm term, Map row) {
    AbstractRecord node = term.getValueNode();
    if (node instanceof ColumnRef) {
      return row.get(((ColumnRef) node).getColumnName());
    }
    return node != null && node.getValue() != null ? node.getValue().asString(null) : row.get(term.getName());
  }

  /** TRUE, FALSE or null (unknown) for a condition on a row; a column the row does not hold is not tested. */
  private static Boolean test(AbstractRecord node, Map row, Context2 context, Map<ListValue, Set<List<String>>> subQueries)
      throws Exception {
    if (node instanceof AndOrExpr) {
      AndOrExpr e = (AndOrExpr) node;
      Boolean a = test(e.getLeft(), row, context, subQueries);
      Boolean b = test(e.getRight(), row, context, subQueries);
      if (e.getOperator() == LogicalOperator.And) {
        return Boolean.FALSE.equals(a) || Boolean.FALSE.equals(b) ? Boolean.FALSE : a == null || b == null ? null : Boolean.TRUE;
      }
      return Boolean.TRUE.equals(a) || Boolean.TRUE.equals(b) ? Boolean.TRUE : a == null || b == null ? null : Boolean.FALSE;
    }
    if (node instanceof NotExpr) {
      Boolean a = test(((NotExpr) node).getOperand(), row, context, subQueries);
      return a == null ? null : !a;
    }
    ComparisonExpr c = (ComparisonExpr) node;
    if (c instanceof BinaryCondition) {
      List<String> tuple = new ArrayList<String>();
      for (AbstractRecord item : ((ListValue) c.getLeft()).getItems()) {
        if (!row.containsKey(((ColumnRef) item).getColumnName())) {
          return Boolean.TRUE;
        }
        Object v = row.get(((ColumnRef) item).getColumnName());
        tuple.add(v == null ? null : v.toString());
      }
      return rowsOf((ListValue) c.getRight(), context, subQueries).contains(tuple);
    }
    if (!(c.getLeft() instanceof ColumnRef) || !row.containsKey(((ColumnRef) c.getLeft()).getColumnName())) {
      return Boolean.TRUE;
    }
    Object left = row.get(((ColumnRef) c.getLeft()).getColumnName());
    switch (c.getOperator()) {
      case IS_NULL:
        return left == null;
      case IS_NOT_NULL:
        return left != null;
      case IN:
        if (left == null) {
          return null;
        }
        ListValue list = (ListValue) c.getRight();
        if (list.getSubQuery() != null) {
          return rowsOf(list, context, subQueries).contains(java.util.Collections.singletonList(left.toString()));
        }
        for (AbstractRecord item : list.getItems()) {
          if (item.getValue() != null && compare(left, item.getValue().asString(null)) == 0) {
            return Boolean.TRUE;
          }
        }
        return Boolean.FALSE;
      default:
        Object right = c.getRight() instanceof ColumnRef ? row.get(((ColumnRef) c.getRight()).getColumnName())
          : c.getRight().getValue() == null ? null : c.getRight().getValue().asString(null);
        if (left == null || right == null) {
          return null;
        }
        if (c.getOperator() == Operator.LIKE) {
          return like(left.toString(), right.toString());
        }
        int order = compare(left, right);
        switch (c.getOperator()) {
          case EQUAL:
            return order == 0;
          case NOT_EQUAL:
            return order != 0;
          case SMALLER:
            return order < 0;
          case SMALLER_EQUAL:
            return order <= 0;
          case BIGGER:
            return order > 0;
          default:
            return order >= 0;
        }
    }
  }

  /** The rows of an IN sub-query, run once per statement. */
  private static Set<List<String>> rowsOf(ListValue list, Context2 context, Map<ListValue, Set<List<String>>> subQueries)
      throws Exception {
    Set<List<String>> rows = subQueries.get(list);
    if (rows == null) {
      rows = new HashSet<List<String>>();
      Statement text = new Statement(null, null, null, null);
      text.setQuery(new ParsedQuery(list.getSubQuery()));
      for (Object[] values : context.execute(new Request(text), null, 0).getRows()) {
        List<String> tuple = new ArrayList<String>();
        for (Object v : values) {
          tuple.add(v == null ? null : v.toString());
        }
        rows.add(tuple);
      }
      subQueries.put(list, rows);
    }
    return rows;
  }

  private static boolean like(String value, String pattern) {
    StringBuilder regex = new StringBuilder();
    for (char ch : pattern.toCharArray()) {
      regex.append(ch == '%' ? ".*" : ch == '_' ? "." : Pattern.quote(String.valueOf(ch)));
    }
    return Pattern.compile(regex.toString(), Pattern.CASE_INSENSITIVE | Pattern.DOTALL).matcher(value).matches();
  }

  /** Numbers by value, other values as text ignoring case; nulls first. */
  static int compare(Object a, Object b) {
    if (a == null || b == null) {
      return a == null ? (b == null ? 0 : -1) : 1;
    }
    try {
      return new BigDecimal(a.toString().trim()).compareTo(new BigDecimal(b.toString().trim()));
    } catch (NumberFormatException e) {
      return a.toString().compareToIgnoreCase(b.toString());
    }
  }
}
