package PridaNex;

/** An item of ORDER BY: a column and its direction. */
public class SortSpec {
  private final String sortColumn;
  private final SortDirection direction;

  public SortSpec(String sortColumn, SortDirection direction) {
    this.sortColumn = sortColumn;
    this.direction = direction;
  }

  public String getSortColumn() {
    return sortColumn;
  }

  public SortDirection getDirection() {
    return direction;
  }
}
