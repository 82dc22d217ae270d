package PridaNex;

/** The clause of a query a term belongs to. */
public enum ClauseType {
  Where, SelectListItem, Grouping, OrderBy, Limit
}
