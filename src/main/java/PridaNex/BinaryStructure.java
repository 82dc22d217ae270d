package PridaNex;

import java.util.Arrays;

/**
 * Base of the OpenPGP packets (RFC 9580 §4.2, new-format header) and signature subpackets (§5.2.3.7):
 * type, critical flag, the body and the readers and writers of its fields. Bodies are held in memory.
 */
public class BinaryStructure {
  /** Text built by toString. */
  protected BitOutput output = new BitOutput();
  /** Output staging of a streamed body: no stream is ever attached here, so it stays empty. */
  protected byte[] streamBuffer = new byte[0];
  protected int streamCount;
  protected int streamPos;
  private int type;
  private boolean critical;
  private boolean subpacket;
  private byte[] data = new byte[0];
  private int readPos;
  private boolean pending;

  /** Sets the packet tag. */
  public void setPacketTag(int type) {
    this.type = type;
  }

  /** Sets the subpacket type and its critical flag. */
  public void setSubpacketType(int type, boolean critical) {
    this.type = type;
    this.critical = critical;
    subpacket = true;
  }

  public int getType() {
    return type;
  }

  public int getPacketTag() {
    return type;
  }

  public byte[] getData() {
    return data;
  }

  public int getDataLength() {
    return data.length;
  }

  /** Sets the body; its fields are decoded from it when first asked for. */
  public void setData(byte[] b, int len) {
    data = Arrays.copyOf(b, len);
    readPos = 0;
    pending = true;
  }

  /** Marks the body as set from the values: nothing is left to decode. */
  public void commit() {
    pending = false;
  }

  /** Reads one packet or subpacket: header, then body. */
  public void parse(byte[] b) {
    int pos = subpacket ? 0 : 1;
    int first = b[pos] & 0xFF;
    int len;
    if (first < 192) {
      len = first;
      pos += 1;
    } else if (first < (subpacket ? 255 : 224)) {
      len = ((first - 192) << 8) + (b[pos + 1] & 0xFF) + 192;
      pos += 2;
    } else if (first == 255) {
      len = ((b[pos + 1] & 0xFF) << 24) | ((b[pos + 2] & 0xFF) << 16) | ((b[pos + 3] & 0xFF) << 8) | (b[pos + 4] & 0xFF);
      pos += 5;
    } else {
      throw new DecodeException("Partial body lengths are not supported.");
    }
    if (subpacket) {
      critical = (b[pos] & 0x80) != 0;
      type = b[pos++] & 0x7F;
      len--;
    } else {
      type = b[0] & 0x3F;
    }
    if (pos + len > b.length) {
      throw new DecodeException("Not enough data.");
    }
    setData(Arrays.copyOfRange(b, pos, pos + len), len);
  }

  /** Returns the packet or subpacket: header, then the body that encode writes. */
  public byte[] getEncoded() {
    ensureDecoded();
    BitOutput body = new BitOutput();
    encode(body);
    BitOutput out = new BitOutput();
    if (!subpacket) {
      out.appendChar((char) (0xC0 | type));
    }
    int len = body.length() + (subpacket ? 1 : 0);
    if (len < 192) {
      out.appendChar((char) len);
    } else if (len < 8384) {
      writeInt(out, len - 192 + 0xC000, 2);
    } else {
      out.appendChar((char) 255);
      writeInt(out, len, 4);
    }
    if (subpacket) {
      out.appendChar((char) (type | (critical ? 0x80 : 0)));
    }
    out.write(body);
    return out.getBytes();
  }

  /** Writes the body. */
  protected void encode(BitOutput out) throws DecodeException {
    out.write(data);
  }

  /** Decodes the fields from the body; this one only starts reading it over. */
  protected void decode() throws DecodeException {
    readPos = 0;
  }

  protected void ensureDecoded() {
    if (pending) {
      pending = false;
      readPos = 0;
      decode();
    }
  }

  /** Reads an n-byte big-endian unsigned number of the body. */
  protected int readInt(int n) {
    checkAvailable(n);
    int v = 0;
    while (n-- > 0) {
      v = (v << 8) | (data[readPos++] & 0xFF);
    }
    return v;
  }

  /** Reads n bytes of the body (-1: the rest) into out. */
  protected void readString(BitOutput out, int n) {
    if (n < 0) {
      n = data.length - readPos;
    }
    checkAvailable(n);
    out.write(data, readPos, n);
    readPos += n;
  }

  private void checkAvailable(int n) {
    if (readPos + n > data.length) {
      throw new DecodeException("Not enough data.");
    }
  }

  protected void writeInt(BitOutput out, int v, int n) {
    while (n-- > 0) {
      out.appendChar((char) (v >>> (8 * n)));
    }
  }

  protected void writeString(BitOutput out, String s) {
    out.appendString(s);
  }

  /** Tells whether unread body data remains. */
  protected boolean hasValue() {
    return readPos < data.length;
  }

  /** Reads a 4-byte time in seconds; returns it in milliseconds. */
  protected long getValueLong() {
    return (readInt(4) & 0xFFFFFFFFL) * 1000;
  }

  /** Writes a time in milliseconds as 4-byte seconds. */
  protected void encodeTime(BitOutput out, long time) {
    writeInt(out, (int) (time / 1000), 4);
  }

  // Bodies are held in memory and no stream is attached, so the stream hooks have nothing to do.
  protected boolean isStreamInput() {
    return false;
  }

  protected boolean isStreamOutput() {
    return false;
  }

  protected boolean hasMoreInput() {
    return false;
  }

  protected int getRemaining() {
    return 0;
  }

  protected int readRaw(byte[] b, int n) {
    throw new DecodeException("No input stream is attached.");
  }

  protected void emit(byte[] b, int len) {
    throw new DecodeException("No output stream is attached.");
  }

  protected void processStream() throws DecodeException {
  }

  protected void flushBuffers() throws DecodeException {
  }

  protected void finishStream() throws DecodeException {
  }

  @Override
  public String toString() {
    output.reset();
    output.appendString(subpacket ? "Subpacket " : "Packet ");
    output.appendInt(type);
    output.appendString(critical ? " (critical)" : "");
    return output.getString();
  }
}
