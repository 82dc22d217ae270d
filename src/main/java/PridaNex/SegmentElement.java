package PridaNex;

import java.util.ArrayList;
import java.util.List;

/** One data element of a parsed segment: its whole value and, when it is a composite, its components. */
class SegmentElement {
  private final String value;
  private final List<Component> components = new ArrayList<>();

  SegmentElement(String raw, SeparatorConfig separators) {
    value = SegmentTree.unescape(raw, separators.releaseCharacter);
    List<String> parts = SegmentTree.split(raw, separators.componentSeparator, separators.releaseCharacter);
    if (parts.size() > 1) {
      for (String part : parts) {
        components.add(new Component(SegmentTree.unescape(part, separators.releaseCharacter)));
      }
    }
  }

  int getComponentCount() {
    return components.size();
  }

  Component getComponent(int index) {
    return components.get(index);
  }

  String getValue() {
    return value;
  }

  static class Component {
    private final String text;

    Component(String text) {
      this.text = text;
    }

    String getText() {
      return text;
    }
  }
}
