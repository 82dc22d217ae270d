package PridaNex;

/**
 * A node of a parsed expression: the options of its query and the session that logs for it; a step built on it reads
 * its direction (1 ascending, -1 descending).
 */
public class ExpressionNode {
  private final int direction;
  private QueryContext options;
  private Session context;

  public ExpressionNode(int direction) {
    this.direction = direction;
  }

  public ExpressionNode(QueryContext options, Session context) {
    this(1);
    this.options = options;
    this.context = context;
  }

  public int getDirection() {
    return direction;
  }

  public QueryContext getOptions() {
    return options;
  }

  public Session getContext() {
    return context;
  }
}
