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
}
