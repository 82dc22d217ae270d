package PridaNex;

import java.util.List;

/** One side of a WHERE comparison handed to FilterBuilder.addFilter: the column, or the value(s). */
public class FilterCondition {
  public ColumnMetadata column;
  public String value;
  public List<String> values;
}
