package PridaNex;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/** The criteria on one column: groups of comparisons, one of which must hold (OR of ANDs). */
public class ColumnCriteria implements Iterable<CriteriaGroup> {
  private final ColumnRef column;
  private final List<CriteriaGroup> groups = new ArrayList<CriteriaGroup>();

  public ColumnCriteria(ColumnRef column, ComparisonOperator operator, Object value) {
    this(column, List.of(new CriteriaGroup(new Qualifier(column, operator, value))));
  }

  private ColumnCriteria(ColumnRef column, List<CriteriaGroup> groups) {
    this.column = column;
    this.groups.addAll(groups);
  }

  /** Simplified groups without repeats or contradictions (kept if all contradict); null for none. */
  private ColumnCriteria make(List<CriteriaGroup> in) {
    List<CriteriaGroup> out = new ArrayList<CriteriaGroup>();
    List<String> seen = new ArrayList<String>();
    for (CriteriaGroup g : in) {
      CriteriaGroup s = g.simplify();
      if (!s.isContradiction() && !seen.contains(s.getSql()) && seen.add(s.getSql()))
        out.add(s);
    }
    return in.isEmpty() ? null : new ColumnCriteria(column, out.isEmpty() ? in : out);
  }

  /** AND: every pair of groups joined. */
  public ColumnCriteria intersect(ColumnCriteria other, OptimizationMode mode, QueryContext context, TableSchema schema) {
    if (other == null)
      return make(groups);
    List<CriteriaGroup> out = new ArrayList<CriteriaGroup>();
    for (CriteriaGroup g : groups)
      for (CriteriaGroup h : other.groups) {
        CriteriaGroup both = new CriteriaGroup();
        both.addAll(g);
        both.addAll(h);
        out.add(both);
      }
    return make(out);
  }

  /** OR: the groups of both. */
  public ColumnCriteria union(ColumnCriteria other, OptimizationMode mode, QueryContext context, TableSchema schema) {
    List<CriteriaGroup> out = new ArrayList<CriteriaGroup>(groups);
    if (other != null)
      out.addAll(other.groups);
    return make(out);
  }

  public ColumnCriteria resolve(OptimizationMode mode, QueryContext context, TableSchema schema) {
    return make(groups);
  }

  /** NOT this (De Morgan): the AND over the groups of the OR of their negated comparisons. */
  public ColumnCriteria negate() {
    ColumnCriteria result = null;
    for (CriteriaGroup g : groups) {
      List<CriteriaGroup> any = new ArrayList<CriteriaGroup>();
      for (Qualifier q : g)
        any.add(new CriteriaGroup(q.negate()));
      ColumnCriteria not = new ColumnCriteria(column, any);
      result = result == null ? not : result.intersect(not, null, null, null);
    }
    return result;
  }

  /** Null when there is no group, or a group without comparisons (no constraint). */
  public ColumnCriteria simplify(OptimizationMode mode) {
    for (CriteriaGroup g : groups)
      if (g.isEmpty())
        return null;
    return make(groups);
  }

  public List<ColumnCriteria> expand(ExpressionNode node) {
    List<ColumnCriteria> out = new ArrayList<ColumnCriteria>();
    for (CriteriaGroup g : groups)
      out.add(new ColumnCriteria(column, List.of(g)));
    return out;
  }

  public boolean isContradiction() {
    for (CriteriaGroup g : groups)
      if (!g.isContradiction())
        return false;
    return !groups.isEmpty();
  }

  public int size() {
    return groups.size();
  }

  @Override
  public Iterator<CriteriaGroup> iterator() {
    return groups.iterator();
  }

  public ColumnRef getColumn() {
    return column;
  }

  public String getSql() {
    StringBuilder sql = new StringBuilder();
    for (CriteriaGroup g : groups)
      sql.append(sql.length() == 0 ? "" : " OR ").append(groups.size() > 1 && g.size() > 1 ? "(" + g.getSql() + ")" : g.getSql());
    return sql.toString();
  }
}
