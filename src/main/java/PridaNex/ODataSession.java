package PridaNex;

import java.io.Writer;
import java.util.HashMap;
import java.util.Map;

/** An OData request being answered: its current item, its named items (such as _httpheaders) and the response. */
class ODataSession {
  private final ODataItem currentItem;
  private final Map<String, ODataItem> items = new HashMap<>();
  final Writer response;

  ODataSession(ODataItem currentItem, Writer response) {
    this.currentItem = currentItem;
    this.response = response;
  }

  ODataItem getCurrentItem() {
    return currentItem;
  }

  /** The named item; an empty one when the request has none. */
  ODataItem getItem(String name) {
    return items.computeIfAbsent(name, k -> new ODataItem());
  }
}
