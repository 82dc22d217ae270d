package PridaNex;

/** The WHERE tree of a query under evaluation. */
public class ExprNode {
  private final AbstractRecord root;

  public ExprNode(AbstractRecord root) {
    this.root = root;
  }

  public AbstractRecord getRoot() {
    return root;
  }

  public boolean isEmpty() {
    return root == null;
  }
}
