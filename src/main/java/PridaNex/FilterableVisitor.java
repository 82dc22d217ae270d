/*
 * Walks a query to learn whether it touches any table that TypeMapper supports. It then wraps the
 * delegate and the base visitor's result in a ResultWrapper that carries the finding. visitTable
 * sets two flags: unfiltered turns false once any table is seen, and matched turns true for a
 * supported one. Sub-queries report their table, and column references are the only terms
 * accepted. Neither flag is ever reset.
 */
package PridaNex;

class FilterableVisitor
  extends BaseVisitor
{
  private boolean matched;
  private boolean unfiltered = true;

  ResultSource delegate;

  FilterableVisitor(ResultSource delegate)
  {
    this.delegate = delegate;
  }

  @Override
  public ResultSource execute(Request q) throws Exception
  {
    ResultSource retval = super.execute(q);
    return new ResultWrapper(this.delegate, retval, this.matched, this.unfiltered);
  }


  @Override
  protected boolean visitTerm(ExprTerm term, Context context)
  {
    return term instanceof ColumnRef;
  }

  @Override
  protected boolean visitTable(TableRef t)
  {
    this.unfiltered = false;
    boolean retval = false;

    if ((t != null) && (TypeMapper.isSupported(t.getCatalog(), t.getSchema(), t.getName())))
    {
      this.matched = true;
      retval = true;
    }

    return retval;
  }

  @Override
  protected boolean visitValue(AbstractRecord element, Context context) {
    return false;
  }

  @Override
  protected boolean checkValue(AbstractRecord r) {
    return false;
  }

  @Override
  protected boolean checkRecord(AbstractRecord r) {
    return false;
  }

  @Override
  protected boolean visitRecord(AbstractRecord r, Context context) {
    return false;
  }

  @Override
  protected boolean visitExpression(Expression expr, Context context) {
    return false;
  }

  @Override
  protected boolean visitSubQuery(SubQuery subQuery, Context context)
  {
    visitTable(subQuery.getTable());
    return false;
  }

  @Override
  protected boolean visitSort(SortSpec spec, Context context) {
    return false;
  }

  @Override
  protected boolean visitLimit(LimitSpec spec) {
    return false;
  }
}
