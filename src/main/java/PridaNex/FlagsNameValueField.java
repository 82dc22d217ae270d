/*
 * Holds a flags word plus a name string and a value string as binary subpacket type 20. They are
 * encoded as an 8-byte header followed by the two strings. Each getter calls ensureDecoded first,
 * so fields read from input are parsed before use. decode reads the header, then uses its two
 * lengths to read each string into its reset buffer.
 */
package PridaNex;

class FlagsNameValueField
  extends BinaryStructure
{
  private int flags;
  private BitOutput nameField;
  private BitOutput valueField;

  public FlagsNameValueField() {
    this.nameField = new BitOutput();
    this.valueField = new BitOutput();
    // Marks this structure as subpacket type 20.
    setSubpacketType(20, false);
    this.flags = 0;
  }

  public int getFlags() {
    ensureDecoded();
    return this.flags;
  }

  public String getName() {
    ensureDecoded();
    return this.nameField.getString();
  }

  public String getValue() {
    ensureDecoded();
    return this.valueField.getString();
  }

  // Layout: flags (4 bytes), name length (2), value length (2), name, value
  @Override
  protected void encode(BitOutput output) throws DecodeException {
    // Each string goes into a scratch buffer first, so its length is known before the header that
    // records it is written.
    BitOutput nameBuffer = new BitOutput();
    BitOutput valueBuffer = new BitOutput();

    writeString(nameBuffer, this.nameField.getString());
    writeString(valueBuffer, this.valueField.getString());

    writeInt(output, this.flags, 4);
    // The header lengths come from the same scratch buffers that are copied out below, so header
    // and body agree.
    writeInt(output, nameBuffer.length(), 2);
    writeInt(output, valueBuffer.length(), 2);

    output.write(nameBuffer.getBytes(), nameBuffer.length());
    output.write(valueBuffer.getBytes(), valueBuffer.length());
  }

  @Override
  protected void decode() throws DecodeException {
    this.flags = readInt(4);
    int nameLen = readInt(2);
    int valueLen = readInt(2);
    // Each buffer is reset before reading, so decoding again replaces the old text instead of
    // appending to it.
    this.nameField.reset();
    readString(this.nameField, nameLen);
    this.valueField.reset();
    readString(this.valueField, valueLen);
  }

  @Override
  public String toString() {
    // The base call's return value is ignored; the fields are appended to this.output, and that
    // buffer's contents are returned.
    super.toString();
    this.output.appendString("\r\n\t\t\tFlags: ");
    this.output.appendInt(getFlags());
    this.output.appendString("\r\n\t\t\tName: ");
    this.output.appendString(getName());
    this.output.appendString("\r\n\t\t\tValue: ");
    this.output.appendString(getValue());

    return this.output.getString();
  }
}
