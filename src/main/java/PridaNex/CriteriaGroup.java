package PridaNex;

import java.util.ArrayList;
import java.util.List;

/** Comparisons on one column that must all hold (AND). */
public class CriteriaGroup extends ArrayList<Qualifier> {
  public CriteriaGroup(Qualifier... items) {
    super(List.of(items));
  }

  /** The comparison fixing the column to a constant with '=', or null. */
  private Qualifier equality() {
    for (Qualifier q : this)
      if (q.getOperator() == ComparisonOperator.EQUAL && q.getReference() == null)
        return q;
    return null;
  }

  /** No value satisfies the group: its '=' value fails another comparison. */
  public boolean isContradiction() {
    Qualifier eq = equality();
    for (Qualifier q : this)
      if (eq != null && !q.holdsFor(eq.getValue()))
        return true;
    return false;
  }

  /** Without repeats, and without constant comparisons its '=' implies. */
  public CriteriaGroup simplify() {
    Qualifier eq = isContradiction() ? null : equality();
    CriteriaGroup out = new CriteriaGroup();
    for (Qualifier q : this)
      if ((eq == null || q == eq || q.getReference() != null) && out.stream().noneMatch(o -> o.getSql().equals(q.getSql())))
        out.add(q);
    return out;
  }

  public String getSql() {
    StringBuilder sql = new StringBuilder();
    for (Qualifier q : this)
      sql.append(sql.length() == 0 ? "" : " AND ").append(q.getSql());
    return sql.toString();
  }
}
