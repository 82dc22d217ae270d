package PridaNex;

/** Query under the name the filter builder uses. */
public class QueryContext extends Query {
  public QueryContext(QueryStatement statement) {
    super(statement);
  }
}
