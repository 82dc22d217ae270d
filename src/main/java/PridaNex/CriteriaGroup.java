package PridaNex;

import java.util.ArrayList;

/** Comparisons on one column that must all hold (AND). */
public class CriteriaGroup extends ArrayList<Qualifier> {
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
    if (eq != null)
      for (Qualifier q : this)
        if (!q.holdsFor(eq.getValue()))
          return true;
    return false;
  }

  /** The group without repeated comparisons, and without constant ones its '=' already implies. */
  public CriteriaGroup simplify() {
    Qualifier eq = isContradiction() ? null : equality();
    CriteriaGroup out = new CriteriaGroup();
    for (Qualifier q : this)
      if ((eq == null || q == eq || q.getReference() != null) && !out.has(q))
        out.add(q);
    return out;
  }

  private boolean has(Qualifier q) {
    for (Qualifier o : this)
      if (o.getSql().equals(q.getSql()))
        return true;
    return false;
  }

  public String getSql() {
    StringBuilder sql = new StringBuilder();
    for (Qualifier q : this)
      sql.append(sql.length() == 0 ? "" : " AND ").append(q.getSql());
    return sql.toString();
  }
}
