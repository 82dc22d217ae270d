package PridaNex;

import java.util.ArrayList;

/** The extensions of a TLS handshake message, in order; read and written with their u16 total length. */
class ExtensionSet extends ArrayList<TlsExtension> {
  void parse(WireBuffer b) {
    clear();
    byte[] data = b.readBytes(b.readUint16());
    WireBuffer list = new WireBuffer(data, 0, data.length);
    while (list.remaining() > 0) {
      int type = list.readUint16();
      add(new TlsExtension(type, list.readBytes(list.readUint16())));
    }
  }

  byte[] serialize() {
    WireBuffer list = new WireBuffer();
    for (TlsExtension e : this) {
      list.writeUint16(e.type);
      list.writeUint16(e.data.length);
      list.writeBytes(e.data);
    }
    byte[] data = list.toByteArray();
    WireBuffer b = new WireBuffer();
    b.writeUint16(data.length);
    b.writeBytes(data);
    return b.toByteArray();
  }

  /** The extension of this type, or null. */
  TlsExtension getExtension(int type) {
    for (TlsExtension e : this) {
      if (e.type == type) return e;
    }
    return null;
  }
}
