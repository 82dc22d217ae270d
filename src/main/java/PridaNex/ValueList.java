package PridaNex;

import java.util.TreeMap;

/** Column values a statement names: the column = value pairs of its WHERE clause and SET / VALUES lists. */
public class ValueList extends TreeMap<String, String> {
  public ValueList() {
    super(String.CASE_INSENSITIVE_ORDER);
  }
}
