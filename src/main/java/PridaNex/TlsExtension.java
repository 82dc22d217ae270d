package PridaNex;

/** One TLS extension: its type and its data. */
class TlsExtension {
  final int type;
  final byte[] data;

  TlsExtension(int type, byte[] data) {
    this.type = type;
    this.data = data;
  }

  /** The versions listed in a ClientHello supported_versions (43) extension: u8 length, then u16 versions. */
  int[] getSupportedVersions() {
    WireBuffer b = new WireBuffer(data, 0, data.length);
    int[] versions = new int[b.readUint8() / 2];
    for (int i = 0; i < versions.length; i++) versions[i] = b.readUint16();
    return versions;
  }
}
