package PridaNex;

/** A node of a parsed expression; a step built on it reads its direction (1 ascending, -1 descending). */
public class ExpressionNode {
  private final int direction;

  public ExpressionNode(int direction) {
    this.direction = direction;
  }

  public int getDirection() {
    return direction;
  }

  private QueryContext options;
  private Session context;

  /** A node of a WHERE clause: the options of its query and the session that logs for it. */
  public ExpressionNode(QueryContext options, Session context) {
    this(1);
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
