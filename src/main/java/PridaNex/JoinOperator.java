package PridaNex;

import java.util.ArrayList;
import java.util.List;

/** A nested-loop join: each left row is paired with the right rows nextRow accepts; a LEFT join keeps an unpaired left row. */
class JoinOperator {
  protected final QueryNode parent;
  private JoinType joinType = JoinType.INNER;
  private List<NodeList> rightRows;
  private int leftWidth;
  private int rightWidth;

  JoinOperator(QueryNode parent) {
    this.parent = parent;
  }

  public JoinType getJoinType() {
    return joinType;
  }

  public void setJoinType(JoinType joinType) {
    this.joinType = joinType;
  }

  public List<NodeList> join(List<NodeList> left, List<NodeList> right) throws Exception {
    rightRows = right;
    leftWidth = left.isEmpty() ? 0 : left.get(0).size();
    rightWidth = right.isEmpty() ? 0 : right.get(0).size();
    List<NodeList> out = new ArrayList<NodeList>();
    for (NodeList row : left) {
      List<NodeList> rows = new ArrayList<NodeList>();
      fillRows(row, rows);
      out.addAll(rows);
    }
    return out;
  }

  public void fillRows(NodeList input, List<NodeList> output) throws Exception {
    for (NodeList right : rightRows) {
      NodeList row = nextRow(input, right, null);
      if (row != null)
        output.add(row);
    }
    if (output.isEmpty() && joinType == JoinType.LEFT)
      output.add(combineRows(input, null));
  }

  /** The joined row of a pair, or null: this operator has no join condition. */
  protected NodeList nextRow(NodeList left, NodeList right, NodeList output) throws Exception {
    return null;
  }

  /** The two rows side by side; a missing side is filled with nulls. */
  protected NodeList combineRows(NodeList left, NodeList right) {
    NodeList row = new NodeList();
    for (int i = 0; i < leftWidth; i++)
      row.add(left == null ? null : left.get(i));
    for (int i = 0; i < rightWidth; i++)
      row.add(right == null ? null : right.get(i));
    return row;
  }
}
