package PridaNex;

import java.util.List;

/** The tables of a FROM clause. */
public class SourceList {
  private final List<SourceItem> items;

  public SourceList(List<SourceItem> items) {
    this.items = items;
  }

  public List<SourceItem> getItems() {
    return items;
  }
}
