package PridaNex;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/** Columns in the order compare gives; an item whose key another has is not added again. */
public abstract class ColumnList implements Comparator<Object> {
  protected List<Object> items = new ArrayList<Object>();

  public ColumnList(Object[] initial) {
    for (Object o : initial)
      add(o);
  }

  protected abstract String getKey(Object o);

  public void add(Object item) {
    String key = getKey(item);
    for (Object o : items)
      if (key != null && key.equalsIgnoreCase(getKey(o)))
        return;
    int i = items.size();
    while (i > 0 && compare(items.get(i - 1), item) > 0)
      i--;
    items.add(i, item);
  }
}
