/*
 * Holds the client hello fields and converts them to and from wire bytes through WireBuffer. parse
 * reads from position[0] and advances it; serialize writes the same layout back.
 * getSupportedVersions prefers extension 43 and otherwise derives a list from protocolVersion.
 */
package PridaNex;

class TlsSession {
  public int protocolVersion = 0;
  public byte[] random = ByteConstants.EMPTY;
  public byte[] legacySessionId = ByteConstants.EMPTY;
  public int[] cipherSuites = new int[0];
  public byte[] compressionMethods = new byte[0];
  public ExtensionSet extensions = new ExtensionSet();
  public byte[] sessionTicket = ByteConstants.EMPTY;

  public void parse(byte buf[], int[] position) {
    WireBuffer b = new WireBuffer(buf, position[0], buf.length - position[0]);
    protocolVersion = b.readUint16();
    random = b.readBytes(32);
    legacySessionId = b.readBytes(b.readUint8());
    // The length prefix counts bytes and each suite takes two, so a prefix of 6 gives 3 suites.
    int numSuites = b.readUint16() / 2;
    cipherSuites = new int[numSuites];
    for (int i = 0; i < cipherSuites.length; ++i) {
      cipherSuites[i] = b.readUint16();
    }
    compressionMethods = new byte[b.readUint8()];
    for (int i = 0; i < compressionMethods.length; ++i) {
      compressionMethods[i] = (byte)b.readUint8();
    }
    // Extensions are optional: with fewer than two bytes left, the existing ExtensionSet is kept
    // unchanged.
    if (b.remaining() >= 2) {
      extensions.parse(b);
    }
    // position is a one-element array so that the caller sees the offset past the bytes consumed.
    position[0] += b.position();
  }

  public byte[] serialize() {
    WireBuffer b = new WireBuffer();
    b.writeUint16(protocolVersion);
    // copyOf pads a shorter array with zeros and truncates a longer one.
    b.writeBytes(java.util.Arrays.copyOf(random, 32)); // 32 bytes, as parse reads them
    // A null or empty session id is written as a single zero length byte.
    if (legacySessionId == null || legacySessionId.length <= 0) {
      b.writeUint8(0);
    } else {
      b.writeUint8(legacySessionId.length);
      b.writeBytes(legacySessionId);
    }
    b.writeUint16(cipherSuites.length * 2);
    for (int i = 0; i < cipherSuites.length; ++i) {
      b.writeUint16(cipherSuites[i]);
    }
    b.writeUint8(compressionMethods.length);
    for (int i = 0; i < compressionMethods.length; i++) {
      b.writeByte(compressionMethods[i]);
    }
    b.writeBytes(extensions.serialize());
    return b.toByteArray();
  }

  public int[] getSupportedVersions() {
    TlsExtension e = extensions.getExtension(43);// 43 => supported_versions
    if (e != null) return e.getSupportedVersions();
    // 771 to 768 are the TLS 1.2 down to SSL 3.0 wire versions (0x0303 to 0x0300); any higher
    // value also gets the TLS 1.2 list.
    if (protocolVersion >= 771)
      return new int[] {771, 770, 769, 768};
    if (protocolVersion == 770)
      return new int[] {770, 769, 768};
    if (protocolVersion == 769)
      return new int[] {769, 768};
    if (protocolVersion == 768)
      return new int[] {768};
    // Values below 768 yield an empty list.
    return new int[0];
  }
}
