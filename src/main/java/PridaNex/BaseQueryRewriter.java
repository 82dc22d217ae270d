package PridaNex;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * The query evaluation of a SELECT: it decides which WHERE conditions, LIMIT, OFFSET and COUNT the provider
 * answers through the API; the engine evaluates the rest on the rows that come back.
 */
public abstract class BaseQueryRewriter {
  protected FilterBuilder filterBuilder;
  protected TableMetadata schema;
  protected DriverConnection connection;
  protected QueryStatement statement;
  protected List<AbstractRecord> filterTerms = new ArrayList<AbstractRecord>();
  protected Hashtable<ClauseType, List<Object>> clauseTerms = new Hashtable<ClauseType, List<Object>>();
  protected DriverStatement queryHints = new DriverStatement();
  protected ConnectorException lastError;
  private RewriteStatus status = RewriteStatus.Full;
  private final List<Object> postProcessing = new ArrayList<Object>();
  private boolean unsupported;

  public void init(DriverConnection connection, TableMetadata schema, QueryStatement statement) {
    this.connection = connection;
    this.schema = schema;
    this.statement = statement;
  }

  public abstract void createFilterBuilder() throws ConnectorException;

  public DriverStatement getQueryHints() {
    return queryHints;
  }

  public RewriteOutcome rewrite(Request request) throws Exception {
    createFilterBuilder();
    filterBuilder.setMetadata(schema);
    filterBuilder.setStatementType(StatementType.SELECT);
    QueryContext query = new QueryContext(statement);
    filterBuilder.buildFilters(query);
    TableRef table = statement.getTable();
    List<AbstractRecord> conjuncts = new ArrayList<AbstractRecord>();
    split(statement.getWhere(), conjuncts);
    boolean unanswered = false;
    for (AbstractRecord term : conjuncts) {
      boolean supported = false;
      if (term instanceof ComparisonExpr && !(term instanceof BinaryCondition)
          && ((ComparisonExpr) term).getLeft() instanceof ColumnRef) {
        String column = ((ColumnRef) ((ComparisonExpr) term).getLeft()).getColumnName();
        Object support = getFilterSupport((ComparisonExpr) term, table, column);
        supported = support instanceof Support && ((Support) support).getLevel() == Support.SupportLevel.Ultimate;
        // a key the API is not given: the engine's check of the rows decides, so LIMIT, OFFSET and COUNT stay here
        unanswered |= supported && !filterBuilder.getFilters().containsKey(StringUtils.normalize(column));
      }
      if (!supported) {
        filterTerms.add(term);
        add(ClauseType.Where, term);
      }
    }
    boolean aggregated = false;
    for (ExprTerm term : statement.getColumns()) {
      aggregated |= term instanceof FunctionSpec;
      if (term instanceof FunctionSpec && !supportsAggregate(term, new RewriteContext(ClauseType.SelectListItem))) {
        add(ClauseType.SelectListItem, term);
      }
    }
    for (SortSpec sort : statement.getOrderBy()) {
      if (!supportsOrderBy(new SourceItem(table), new RewriteContext(ClauseType.OrderBy))) {
        add(ClauseType.OrderBy, sort);
      }
    }
    RewriteOutcome outcome = rewriteTree(new ExprNode(statement.getWhere()));
    postProcess(new ExprNode(statement.getWhere()));
    if (lastError != null) {
      throw lastError;
    }
    boolean countAsked = statement.getColumns().size() == 1 && statement.getColumns().get(0) instanceof FunctionSpec
      && StringUtils.equalsIgnoreCase(statement.getColumns().get(0).getName(), "COUNT");
    outcome.countPushed = countAsked && !unanswered && !unsupported && postProcessing.isEmpty() && filterTerms.isEmpty();
    if (statement.getMaxRows() > 0 && statement.getOrderBy().isEmpty() || statement.getOffset() > 0) {
      ParamValue limit = new NumberValue(String.valueOf(statement.getMaxRows()));
      boolean plain = status == RewriteStatus.Full && !unanswered && filterTerms.isEmpty() && statement.getOrderBy().isEmpty() && !aggregated;
      outcome.offsetPushed = plain && statement.getOffset() > 0 && supportsOffset(limit);
      outcome.limitPushed = plain && statement.getMaxRows() > 0 && (statement.getOffset() <= 0 || outcome.offsetPushed)
        && supportsLimit(limit);
    }
    return outcome;
  }

  private void add(ClauseType clause, Object term) {
    List<Object> terms = clauseTerms.get(clause);
    if (terms == null) {
      terms = new ArrayList<Object>();
      clauseTerms.put(clause, terms);
    }
    terms.add(term);
  }

  static void split(AbstractRecord node, List<AbstractRecord> conjuncts) {
    if (node instanceof AndOrExpr && ((AndOrExpr) node).getOperator() == LogicalOperator.And) {
      split(((AndOrExpr) node).getLeft(), conjuncts);
      split(((AndOrExpr) node).getRight(), conjuncts);
    } else if (node != null) {
      conjuncts.add(node);
    }
  }

  protected Object getFilterSupport(ComparisonExpr expr, TableRef target, String targetColumn) throws ConnectorException {
    return new Support(Support.SupportLevel.None, -1);
  }

  protected boolean supportsLimit(AbstractRecord term) {
    return false;
  }

  protected boolean supportsOffset(AbstractRecord term) {
    return false;
  }

  protected boolean supportsAggregate(ExprTerm term, RewriteContext ctx) {
    return false;
  }

  protected boolean supportsOrderBy(SourceItem item, RewriteContext ctx) {
    return false;
  }

  protected boolean supportsGroupBy(AbstractRecord predicate, RewriteContext ctx) {
    return false;
  }

  protected void postProcess(ExprNode outcome) {
  }

  protected RewriteOutcome rewriteTree(ExprNode tree) {
    return new RewriteResult(clauseTerms.isEmpty() ? RewriteStatus.Full : RewriteStatus.Partial);
  }

  protected void setStatus(RewriteStatus status) {
    this.status = status;
  }

  /** The term is evaluated by the engine after the provider answered. */
  protected void addPostProcessing(ExprTerm term, ClauseType clause) {
    postProcessing.add(term);
  }

  protected void addPostProcessingRecord(AbstractRecord term, ClauseType clause) {
    postProcessing.add(term);
  }

  protected void addError(ErrorKind kind, ClauseType clause) {
    unsupported = true;
  }
}
