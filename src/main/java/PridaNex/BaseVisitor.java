package PridaNex;

/** Walks the parsed statement of a request through hooks. */
abstract class BaseVisitor {
  /** Visits the statement's table; this walk makes no source of its own (null). */
  public ResultSource execute(Request q) throws Exception {
    SqlStatement s = q.getQuery() == null ? null : q.getQuery().getStatement();
    if (s != null && s.getTable() != null)
      visitTable(s.getTable());
    return null;
  }

  protected abstract boolean visitTerm(ExprTerm term, Context context);

  protected abstract boolean visitTable(TableRef t);

  protected abstract boolean visitValue(AbstractRecord element, Context context);

  protected abstract boolean checkValue(AbstractRecord r);

  protected abstract boolean checkRecord(AbstractRecord r);

  protected abstract boolean visitRecord(AbstractRecord r, Context context);

  protected abstract boolean visitExpression(Expression expr, Context context);

  protected abstract boolean visitSubQuery(SubQuery subQuery, Context context);

  protected abstract boolean visitSort(SortSpec spec, Context context);

  protected abstract boolean visitLimit(LimitSpec spec);
}
