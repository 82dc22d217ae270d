package PridaNex;

import java.io.Reader;

/** Base of the EDI dialect parsers: reads a document with the dialect's separators through its hooks. */
abstract class AbstractSegmentParser {
  protected String[] segmentNames;
  private SeparatorConfig separators;
  private String messageType;

  public void reset() {
    separators = null;
    messageType = null;
  }

  public void clearState() {
    messageType = null;
  }

  protected void setMessageType(String messageType) {
    this.messageType = messageType;
  }

  public SeparatorConfig getSeparators() {
    if (separators == null) {
      separators = new SeparatorConfig();
      configureSeparators(separators);
    }
    return separators;
  }

  /** Parses a whole document: its first segment and every segment after it. */
  public SegmentContext parse(Reader in) throws DecodeException {
    InputReader reader = new InputReader(in);
    String first = reader.readSegment(getSeparators());
    return parseDocument(reader, first == null ? "" : first);
  }

  public abstract int getSegmentDepth();

  public abstract void configureSeparators(SeparatorConfig separators);

  public abstract String getSegmentPrefix(SegmentContext context);

  public abstract String getSegmentSuffix(SegmentContext context);

  public abstract String getGroupId(SegmentContext context);

  public abstract String getElementValue(SegmentContext context);

  public abstract String getTrailerValue(SegmentContext context);

  public abstract void readMhd(SegmentContext context);

  public abstract String getEncodingName();

  public abstract SegmentContext parseDocument(InputReader reader, String firstSegment) throws DecodeException;

  public abstract Segment getSegment(String tag);

  public abstract boolean isLenient();

  public abstract void writeStx(SegmentContext context);

  public abstract void writeBat(SegmentContext context);

  public abstract void writeMhd(SegmentHeader header, String tag, SegmentContext context);

  public abstract void writeTrailer(SegmentContext context);
}
