package PridaNex;

import java.util.Arrays;

/** One DER element (tag, length, contents) read from a byte array; a preset tag is the one expected. */
class Asn1Node {
  int tag;
  byte[] content;
  private int end;

  // Reads the element at pos; returns the position after it.
  int decodeAt(byte[] data, int pos) {
    try {
      int t = data[pos++] & 0xFF;
      if (tag != 0 && t != tag)
        throw new DecodeException(271, "Unexpected ASN.1 tag " + t + " where " + tag + " was expected.");
      int len = data[pos++] & 0xFF;
      if (len >= 0x80) {
        int n = len - 0x80;
        if (n == 0 || n > 3)
          throw new DecodeException(271, "Unsupported ASN.1 length.");
        for (len = 0; n > 0; n--)
          len = (len << 8) | (data[pos++] & 0xFF);
      }
      if (len > data.length - pos)
        throw new DecodeException(271, "ASN.1 element runs past the end of the data.");
      tag = t;
      content = Arrays.copyOfRange(data, pos, pos + len);
      end = pos + len;
      return decodeContent(data, pos);
    } catch (ArrayIndexOutOfBoundsException e) {
      throw new DecodeException(e, 271, "Truncated ASN.1 data.");
    }
  }

  // Parses the contents from pos; returns the position after the element.
  protected int decodeContent(byte[] data, int pos) { return end; }
  protected boolean hasElement(byte[] data, int pos) { return pos < end; }
  protected int tagAt(byte[] data, int pos) { return data[pos] & 0xFF; }

  // The end of this element, once its contents were read up to pos.
  protected int endOf(byte[] data, int pos) {
    if (pos > end)
      throw new DecodeException(271, "ASN.1 contents run past their element.");
    return end;
  }

  void parse(AsnReader reader) { reader.pos = decodeAt(reader.data, reader.pos); }

  void parse(AsnReader reader, int expectedTag) {
    tag = expectedTag;
    parse(reader);
  }
}
