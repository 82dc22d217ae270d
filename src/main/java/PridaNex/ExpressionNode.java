package PridaNex;

/** A node of a parsed expression: the options of its query and the session that logs for it. */
public class ExpressionNode {
  private QueryContext options;
  private Session context;

  public ExpressionNode(QueryContext options, Session context) {
    this.options = options;
    this.context = context;
  }

  public QueryContext getOptions() {
    return options;
  }

  public Session getContext() {
    return context;
  }
}
