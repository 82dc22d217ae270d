package PridaNex;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the segments of one EDI interchange into a tree: the interchange header (checked against its
 * definition) with the segments that follow it, in order.
 */
class SegmentTree {
  private TreeNode root;  // the message schema; segments are read without one when it is null
  private SeparatorConfig separators;
  private Segment segment;
  private SegmentContext result;

  void setRoot(TreeNode root) {
    this.root = root;
  }

  void clear() {
    result = null;
    segment = null;
  }

  void init() {
    result = null;
  }

  void setSeparators(SeparatorConfig separators) {
    this.separators = separators;
  }

  /** The definition of the interchange header. */
  void setSegment(Segment segment) {
    this.segment = segment;
  }

  void parse(InputReader reader, String first) {
    result = read(first);
    for (String raw = reader.readSegment(separators); raw != null; raw = reader.readSegment(separators)) {
      result.segments.add(read(raw));
    }
  }

  void finish() {
    if (segment != null) {
      segment.check(result);
    }
  }

  SegmentContext getResult() {
    return result;
  }

  private SegmentContext read(String raw) {
    SegmentContext context = new SegmentContext();
    List<String> parts = split(raw, separators.elementSeparator, separators.releaseCharacter);
    String head = parts.remove(0);
    int at = separators.tagSeparator == 0 ? -1 : head.indexOf(separators.tagSeparator);
    context.setSegment(at < 0 ? head : head.substring(0, at));
    if (at >= 0) {
      parts.add(0, head.substring(at + 1));
    }
    for (String part : parts) {
      context.elements.add(new SegmentElement(part, separators));
    }
    return context;
  }

  /** Splits at each separator that no release character escapes; the parts keep their release characters. */
  static List<String> split(String raw, char separator, char release) {
    List<String> parts = new ArrayList<>();
    int start = 0;
    for (int i = 0; i < raw.length(); i++) {
      char c = raw.charAt(i);
      if (c == release && release != 0) {
        i++;
      } else if (c == separator) {
        parts.add(raw.substring(start, i));
        start = i + 1;
      }
    }
    parts.add(raw.substring(start));
    return parts;
  }

  static String unescape(String raw, char release) {
    StringBuilder text = new StringBuilder(raw.length());
    for (int i = 0; i < raw.length(); i++) {
      char c = raw.charAt(i);
      if (c == release && release != 0 && i + 1 < raw.length()) {
        c = raw.charAt(++i);
      }
      text.append(c);
    }
    return text.toString();
  }
}
