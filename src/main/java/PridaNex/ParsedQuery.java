package PridaNex;

/** Query under the name the select handler uses; the engine hands operations this class. */
public class ParsedQuery extends QueryContext {
  public ParsedQuery(QueryStatement statement) {
    super(statement);
  }
}
