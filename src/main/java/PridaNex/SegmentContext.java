package PridaNex;

import java.util.ArrayList;
import java.util.List;

/** A parsed segment: its tag, its data elements (from 0, the tag not counted) and the segments that follow it. */
class SegmentContext implements SegmentHeader {
  private String tag;
  final List<SegmentElement> elements = new ArrayList<>();
  final List<SegmentContext> segments = new ArrayList<>();

  public String getValue(int index) {
    SegmentElement element = getElement(index);
    return element == null ? null : element.getValue();
  }

  SegmentElement getElement(int index) {
    return index < elements.size() ? elements.get(index) : null;
  }

  String getTag() {
    return tag;
  }

  void setSegment(Segment segment) {
    tag = segment.tag;
  }

  void setSegment(String tag) {
    this.tag = tag;
  }
}
