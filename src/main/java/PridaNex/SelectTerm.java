package PridaNex;

/** An item of a select list, or a column = value pair of INSERT and UPDATE. */
public class SelectTerm implements ExprTerm {
  private final String name;
  private final String alias;
  private final AbstractRecord valueNode;

  public SelectTerm(String name, String alias, AbstractRecord valueNode) {
    this.name = name;
    this.alias = alias;
    this.valueNode = valueNode;
  }

  @Override
  public String getName() {
    return name;
  }

  @Override
  public String getAlias() {
    return alias;
  }

  @Override
  public AbstractRecord getValueNode() {
    return valueNode;
  }
}
