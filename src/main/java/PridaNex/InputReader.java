package PridaNex;

import java.io.IOException;
import java.io.Reader;

/** Reads an EDI document segment by segment: the raw text up to each segment terminator not released. */
class InputReader {
  private final Reader in;

  InputReader(Reader in) {
    this.in = in;
  }

  /** The next segment's raw text (release characters kept), or null at the end of the document. */
  String readSegment(SeparatorConfig separators) {
    StringBuilder segment = new StringBuilder();
    try {
      int c;
      while ((c = in.read()) != -1) {
        if (c == separators.segmentTerminator) {
          return segment.toString();
        }
        if (segment.length() == 0 && Character.isWhitespace(c)) {
          continue;
        }
        segment.append((char)c);
        if (c == separators.releaseCharacter && (c = in.read()) != -1) {
          segment.append((char)c);
        }
      }
    } catch (IOException e) {
      throw new DecodeException(e);
    }
    return segment.length() == 0 ? null : segment.toString();
  }
}
