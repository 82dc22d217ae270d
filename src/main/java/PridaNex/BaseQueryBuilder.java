package PridaNex;

import java.util.ArrayList;
import java.util.Map;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * A context that answers a SELECT of a child table queried without its parent key by looking the parent keys up:
 * for each parent row the child query runs with the parent's key, and the engine evaluates the union.
 */
public abstract class BaseQueryBuilder extends DelegatingConnection {
  protected FilterStore filters = new FilterStore();
  protected boolean strict;

  public BaseQueryBuilder(Session session, Context2 delegate) {
    super(session, delegate);
  }

  /** The parent lookups a query of the table needs, given the conditions collected from its WHERE clause. */
  public abstract ArrayList<ForeignKeyRef> getForeignKeys(String tableName);

  @Override
  public Request prepare(Statement stmt) throws Exception {
    Request request = delegate.prepare(stmt);
    filters.clear();
    Query query = request.getQuery();
    if (query != null && query.getStatementType() == StatementType.SELECT && query.getStatement().getWhere() != null) {
      collect(query.getStatement().getWhere(), query.getStatement().getTable());
    }
    if (query != null && query.getStatementType() == StatementType.SELECT) {
      query.setTarget(ApiRegistry.getTableDefinition(context, null, null, query.getStatement().getTableName(), true, true));
    }
    return request;
  }

  /** Records the conditions the provider may use; the subclass decides which. */
  public boolean collect(AbstractRecord expression, TableRef parentTable) {
    return false;
  }

  protected boolean shouldCollect(ComparisonExpr condition, TableRef parentTable) {
    return isSupported(condition.getOperator());
  }

  protected boolean isSupported(Operator operator) {
    return operator == Operator.EQUAL || operator == Operator.IN;
  }

  protected String qualifyAlias(String table, String column) {
    return StringUtils.normalize(column);
  }

  @Override
  public Result execute(Request request, ResizableList params, int timeout) throws Exception {
    Query query = request.getQuery();
    if (query == null || query.getStatementType() != StatementType.SELECT) {
      return delegate.execute(request, params, timeout);
    }
    QueryStatement statement = query.getStatement();
    List<ForeignKeyRef> keys = getForeignKeys(statement.getTableName());
    if (keys.isEmpty()) {
      return delegate.execute(request, params, timeout);
    }
    ForeignKeyRef key = keys.get(0);
    List<String[]> parents = new ArrayList<String[]>();
    String[] columns;
    if (key.getWhereClause() != null) {
      String where = key.getWhereClause().trim();
      int open = where.indexOf('(');
      columns = StringUtils.split(where.substring(open + 1, where.indexOf(')')), true, ',');
      String sub = where.substring(where.indexOf('(', where.indexOf(')')) + 1, where.lastIndexOf(')'));
      parents.addAll(rows(sub, columns.length));
    } else {
      columns = key.getColumns();
      StringBuilder select = new StringBuilder();
      for (String c : key.getParentColumns()) {
        select.append(select.length() > 0 ? ", [" : "[").append(c).append(']');
      }
      parents.addAll(rows("SELECT " + select + " FROM [" + key.getParentTable() + "]", columns.length));
    }
    List<Map> union = new ArrayList<Map>();
    for (String[] parent : parents) {
      QueryStatement child = ContextWrapper.withCondition(statement, columns, parent);
      Statement text = new Statement(null, params, null, null);
      text.setQuery(new ParsedQuery(child));
      Result part = delegate.execute(new Request(text), params, timeout);
      union.addAll(ContextWrapper.toRows(part));
    }
    return ContextWrapper.finish(statement, union, ContextWrapper.columnsOf(delegate, statement));
  }

  /** The distinct rows of the first n columns of a SELECT, itself looked up through its parents as needed. */
  private List<String[]> rows(String sql, int n) throws Exception {
    Result result = execute(prepare(new Statement(sql, null, null, null)), null, 0);
    Set<List<String>> seen = new LinkedHashSet<List<String>>();
    for (Object[] row : result.getRows()) {
      List<String> values = new ArrayList<String>();
      for (int i = 0; i < n; i++) {
        values.add(row[i] == null ? null : row[i].toString());
      }
      if (!values.contains(null)) {
        seen.add(values);
      }
    }
    List<String[]> list = new ArrayList<String[]>();
    for (List<String> values : seen) {
      list.add(values.toArray(new String[0]));
    }
    return list;
  }
}
