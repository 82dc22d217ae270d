package PridaNex;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;

/** Big-endian TLS wire data: reads from a slice of a byte array, or collects what is written. */
class WireBuffer {
  private final ByteBuffer in;
  private final ByteArrayOutputStream out;

  WireBuffer(byte[] b, int off, int len) {
    in = ByteBuffer.wrap(b, off, len).slice();
    out = null;
  }

  WireBuffer() {
    in = null;
    out = new ByteArrayOutputStream();
  }

  int readUint8() {
    return in.get() & 0xFF;
  }

  int readUint16() {
    return in.getShort() & 0xFFFF;
  }

  byte[] readBytes(int n) {
    byte[] b = new byte[n];
    in.get(b);
    return b;
  }

  int remaining() {
    return in.remaining();
  }

  /** Bytes read so far. */
  int position() {
    return in.position();
  }

  void writeUint8(int v) {
    out.write(v);
  }

  void writeUint16(int v) {
    out.write(v >>> 8);
    out.write(v);
  }

  void writeByte(byte v) {
    out.write(v);
  }

  void writeBytes(byte[] b) {
    out.writeBytes(b);
  }

  byte[] toByteArray() {
    return out.toByteArray();
  }
}
