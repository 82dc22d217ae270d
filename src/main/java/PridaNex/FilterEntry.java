package PridaNex;

/** FilterTerm under the name the API filter builder uses. */
public class FilterEntry extends FilterTerm {
  public FilterEntry() {
  }

  public FilterEntry(String name, String value, Operator operator, ColumnMetadata column) {
    super(name, value, operator, column);
  }
}
