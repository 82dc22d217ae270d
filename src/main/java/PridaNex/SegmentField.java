package PridaNex;

import java.util.ArrayList;
import java.util.List;

/**
 * A field of a segment definition: a simple element or a composite, with each part's type, length bounds
 * (max -1: no bound) and whether it may be left out. Types 4, 5 and 6 (numeric, date, time) take digits only.
 */
class SegmentField {
  private final String name;
  private final boolean optional;
  private final boolean composite;
  private final List<int[]> components = new ArrayList<>();

  SegmentField(String name, boolean optional, boolean composite) {
    this.name = name;
    this.optional = optional;
    this.composite = composite;
  }

  void addComponent(int type, int min, int max, boolean optional) {
    components.add(new int[] {type, min, max, optional ? 1 : 0});
  }

  void check(SegmentElement element) {
    String value = element == null ? "" : element.getValue();
    if (value.isEmpty()) {
      if (!optional) {
        throw new DecodeException(1100, "Missing mandatory element " + name + ".");
      }
      return;
    }
    for (int i = 0; i < components.size(); i++) {
      String text = !composite ? value
          : element.getComponentCount() == 0 ? (i == 0 ? value : "")
          : i < element.getComponentCount() ? element.getComponent(i).getText() : "";
      int[] spec = components.get(i);
      if (text.isEmpty() ? spec[3] == 0
          : text.length() < spec[1] || (spec[2] >= 0 && text.length() > spec[2]) || (spec[0] >= 4 && !text.matches("[0-9]*"))) {
        throw new DecodeException(1100, "Invalid value '" + text + "' in component " + (i + 1) + " of element " + name + ".");
      }
    }
  }
}
