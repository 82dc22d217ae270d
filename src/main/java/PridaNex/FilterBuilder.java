package PridaNex;

import java.util.HashSet;
import java.util.Hashtable;
import java.util.Map;

/**
 * Turns the WHERE clause of a statement into the filters of an API request: each comparison of a column with a
 * literal is offered to addFilter, whose subclass decides what the API takes; the URL template whose
 * {placeholders} the filters fill is then chosen.
 */
public abstract class FilterBuilder {
  protected Hashtable<String, FilterTerm> filters = new Hashtable<String, FilterTerm>();
  protected StatementType operation;
  protected TableMetadata columns;
  protected int flags;
  private SelectClause clause;
  private String keyColumn = "id";

  public abstract boolean addFilter(Operator operator, FilterCondition col, FilterCondition value, boolean isNull)
      throws ConnectorException;

  public abstract String getQueryString() throws ConnectorException;

  public abstract String appendFilters(QueryContext state) throws ConnectorException;

  public abstract void setFieldsSpec(String spec);

  public abstract void setKeyName(String key);

  public abstract void setWrapKey(boolean wrap);

  public abstract boolean isMatched();

  public abstract String buildPostdata(QueryContext state) throws ConnectorException;

  public abstract void populateFields(QueryContext state) throws ConnectorException;

  public abstract HashSet<String> getBeforeFields();

  public abstract void setTableName(String tableName);

  public boolean addSort(SortSpec spec) throws ConnectorException {
    return false;
  }

  public void configure(DriverConnection connection) {
  }

  public Hashtable<String, FilterTerm> getFilters() {
    return filters;
  }

  public void setMetadata(TableMetadata metadata) {
    this.columns = metadata;
  }

  public void setStatementType(StatementType type) {
    this.operation = type;
  }

  public void setClause(SelectClause clause) {
    this.clause = clause;
    setTableName(clause.getTableName());
  }

  public void setKeyColumn(String keyColumn) {
    this.keyColumn = keyColumn;
  }

  /** The key columns a statement names in its WHERE clause, comma separated. */
  public String getKeyColumns(SelectClause clause) {
    StringBuilder keys = new StringBuilder();
    for (String name : clause.getValues().keySet()) {
      ColumnInfo c = columns == null ? null : columns.getColumn(name);
      if (c != null && c.isKey() || StringUtils.equalsIgnoreCase(name, keyColumn)) {
        keys.append(keys.length() > 0 ? "," : "").append(name);
      }
    }
    return keys.toString();
  }

  public void setUrlTemplate(String template) {
    setFieldsSpec(template);
  }

  public void setApiKey(String key) {
    setKeyName(key);
  }

  public boolean usesSearchFilterNames() {
    return isMatched();
  }

  public void setTransactional(boolean transactional) {
    setWrapKey(transactional);
  }

  public String buildPostData(QueryContext state) throws ConnectorException {
    return buildPostdata(state);
  }

  public void prepareUpdate(QueryContext state) throws ConnectorException {
    populateFields(state);
  }

  public HashSet<String> getFilterColumnNames() {
    return getBeforeFields();
  }

  public String getEvaluatedUrl() throws ConnectorException {
    return getQueryString();
  }

  /** Offers the id filters of the query's WHERE clause, then its comparisons (named by their filter names), to the builder. */
  public void buildFilters(QueryContext query) throws ConnectorException {
    appendFilters(query);
    walk(query.getStatement().getWhere());
  }

  /** buildFilters for the statement set with setClause. */
  public void buildDefaultFilters() throws ConnectorException {
    if (clause != null) {
      buildFilters(new QueryContext(clause.statement));
    }
  }

  private void walk(AbstractRecord node) throws ConnectorException {
    if (node instanceof AndOrExpr) {
      AndOrExpr and = (AndOrExpr) node;
      if (and.getOperator() == LogicalOperator.And) {
        walk(and.getLeft());
        walk(and.getRight());
      }
    } else if (node instanceof ComparisonExpr && ((ComparisonExpr) node).getLeft() instanceof ColumnRef) {
      ComparisonExpr c = (ComparisonExpr) node;
      ColumnInfo column = columns == null ? null : columns.getColumn(((ColumnRef) c.getLeft()).getColumnName());
      if (column == null) {
        return;
      }
      FilterCondition col = new FilterCondition();
      col.column = column;
      col.value = column.getName();
      FilterCondition value = new FilterCondition();
      if (c.getRight() instanceof ListValue) {
        value.values = new java.util.ArrayList<String>();
        for (AbstractRecord item : ((ListValue) c.getRight()).getItems()) {
          if (item.getValue() == null) {
            return;
          }
          value.values.add(item.getValue().asString(null));
        }
      } else if (c.getRight() != null) {
        if (c.getRight().getValue() == null) {
          return;
        }
        value.value = c.getRight().getValue().asString(null);
      }
      addFilter(c.getOperator(), col, value, c.getOperator() == Operator.IS_NULL);
    }
  }

  /**
   * The last template whose {placeholders} all have a filter (the tables list the most specific last), filled,
   * followed by the other filters as the query string; with withQuery false only the template.
   */
  protected String buildQuery(Hashtable<String, FilterTerm> filters, String[] templates, boolean fill,
      boolean keepUnused, boolean withQuery, int flags) throws ConnectorException {
    String chosen = templates.length > 0 ? templates[0] : "";
    for (int i = templates.length - 1; i >= 0; i--) {
      if (placeholdersFilled(templates[i], filters)) {
        chosen = templates[i];
        break;
      }
    }
    HashSet<String> used = new HashSet<String>();
    String url = chosen;
    for (Map.Entry<String, FilterTerm> e : filters.entrySet()) {
      String token = "{" + e.getKey() + "}";
      int i = url.toLowerCase().indexOf(token.toLowerCase());
      if (fill && i >= 0 && e.getValue().getValue() != null) {
        url = url.substring(0, i) + HttpRequest.encode(e.getValue().getValue()).replace("+", "%20") + url.substring(i + token.length());
        used.add(e.getKey());
      }
    }
    if (withQuery) {
      StringBuilder query = new StringBuilder();
      for (Map.Entry<String, FilterTerm> e : filters.entrySet()) {
        FilterTerm f = e.getValue();
        if (!used.contains(e.getKey()) && f.getColumn() != null && f.getValue() != null
            && StringUtils.toBoolean(f.getColumn().getAttribute("other:filterable"), false)) {
          query.append(query.length() > 0 ? "&" : "").append(f.getName()).append('=').append(HttpRequest.encode(f.getValue()));
        }
      }
      if (query.length() > 0) {
        url += "?" + query;
      }
    }
    return url;
  }

  private static boolean placeholdersFilled(String template, Hashtable<String, FilterTerm> filters) {
    int i = template.indexOf('{');
    while (i >= 0) {
      int end = template.indexOf('}', i);
      if (!filters.containsKey(template.substring(i + 1, end).toLowerCase())) {
        return false;
      }
      i = template.indexOf('{', end);
    }
    return true;
  }
}
