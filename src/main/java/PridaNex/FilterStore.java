package PridaNex;

import java.util.Hashtable;

/** The conditions a query builder collected from a WHERE clause, by (qualified) column. */
public class FilterStore {
  private final Hashtable<String, FilterParams> filters = new Hashtable<String, FilterParams>();

  public boolean hasFilter(String key) {
    return filters.containsKey(key);
  }

  public FilterParams getFilter(String key) {
    return filters.get(key);
  }

  public void putFilter(String key, FilterParams params) {
    filters.put(key, params);
  }

  public void clear() {
    filters.clear();
  }
}
