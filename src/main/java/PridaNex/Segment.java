package PridaNex;

import java.util.ArrayList;
import java.util.List;

/** The definition of a segment: its tag and its fields in order, each checked against a parsed segment. */
class Segment extends DefaultSegment {
  String tag;
  private final List<SegmentField> fields = new ArrayList<>();

  void setTag(String tag) {
    this.tag = tag;
  }

  void addComposite(String name, boolean optional) {
    fields.add(new SegmentField(name, optional, true));
  }

  SegmentField getField(int index) {
    return fields.get(index);
  }

  void addElement(String name, int type, int min, int max, boolean optional) {
    SegmentField field = new SegmentField(name, optional, false);
    field.addComponent(type, min, max, optional);
    fields.add(field);
  }

  void addDataElement(String name, int type, int min, int max) {
    addElement(name, type, min, max, false);
  }

  /** Throws a DecodeException when the parsed segment breaks this definition. */
  void check(SegmentContext context) {
    for (int i = 0; i < fields.size(); i++) {
      fields.get(i).check(context.getElement(i));
    }
  }
}
