package PridaNex;

/** A parenthesised list: the values of IN (...), the columns of (a, b), or a sub-query's rows. */
public class ListValue extends Expression {
  private final AbstractRecord[] items;
  private final QueryStatement subQuery;

  public ListValue(AbstractRecord[] items, QueryStatement subQuery) {
    this.items = items;
    this.subQuery = subQuery;
  }

  public AbstractRecord[] getItems() {
    return items;
  }

  /** The SELECT whose rows the list holds, or null for a list of values. */
  public QueryStatement getSubQuery() {
    return subQuery;
  }
}
