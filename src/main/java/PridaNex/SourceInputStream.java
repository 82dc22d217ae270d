/*
 * Adapts a ByteSource to an InputStream through a 131072-byte buffer, which fill reloads whenever
 * bufferPosition reaches bufferLimit. Bulk reads copy one byte at a time through read().
 */
package PridaNex;

import java.io.IOException;
import java.io.InputStream;

class SourceInputStream extends InputStream {
  private ByteSource source = null;
  protected byte[] buffer = new byte[131072];
  protected int bufferPosition;
  protected int bufferLimit;

  SourceInputStream(ByteSource s) {
    this.source = s;
  }

  @Override
  public int read() throws IOException {
    int res = -1;
    if (this.bufferPosition >= this.bufferLimit) {
      fill();
      // A fill that gets zero or fewer bytes leaves bufferLimit at 0, which marks the end of the
      // stream.
      if (this.bufferLimit == 0)
        return -1;
    }
    // The mask maps the signed byte to 0..255, so byte -1 returns 255 and is not taken for end of
    // stream.
    res = this.buffer[this.bufferPosition++] & 0xFF;
    return res;
  }

  @Override
  public int read(byte[] buf) throws IOException {
    return read(buf, 0, buf.length);
  }

  @Override
  public int read(byte[] buf, int off, int len) throws IOException {
    if (buf == null)
      throw new NullPointerException();
    if (off < 0 || len < 0 || len > buf.length - off)
      throw new IndexOutOfBoundsException();
    if (len == 0)
      return 0;
    // The first byte is read outside the try so its IOException propagates; a later failure is
    // swallowed and the count read so far is returned.
    int c = read();
    if (c == -1)
      return -1;
    buf[off] = (byte)c;
    int i = 1;
    try {
      for (; i < len; i++) {
        c = read();
        if (c == -1)
          return i;
        buf[off + i] = (byte)c;
      }
    } catch (IOException ignore) {}
    return i;
  }

  protected void fill() throws DecodeException {
    if (this.source == null)
      throw new DecodeException(105, ErrorMessages.getMessage(105));
    // Position and limit are reset before the source read, so if the read throws, the next read()
    // calls fill again.
    this.bufferPosition = 0;
    this.bufferLimit = 0;
    int read = this.source.read(this.buffer, 131072);
    if (read > 0)
      this.bufferLimit = read;
  }
}
