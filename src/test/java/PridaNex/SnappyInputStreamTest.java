package PridaNex;

import static org.junit.jupiter.api.Assertions.*;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Random;
import org.junit.jupiter.api.Test;
import org.xerial.snappy.SnappyFramedOutputStream;

class SnappyInputStreamTest {

  static byte[] data() {
    byte[] text = "snappy framed text ".repeat(6000).getBytes();
    byte[] data = new byte[70000 + text.length];
    new Random(3).nextBytes(data);
    System.arraycopy(text, 0, data, 70000, text.length);
    return data;
  }

  static byte[] framed(byte[] data) throws IOException {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    try (SnappyFramedOutputStream snappy = new SnappyFramedOutputStream(out)) {
      snappy.write(data);
    }
    return out.toByteArray();
  }

  static SnappyInputStream snappy(byte[] framed) {
    return new SnappyInputStream(new ByteArrayInputStream(framed), true);
  }

  @Test
  void decodesSnappyJavaFramesInBlocksAndByteByByte() throws IOException {
    byte[] data = data();
    byte[] framed = framed(data);
    assertEquals(1, framed[10]);    // the noise went in an uncompressed chunk
    assertArrayEquals(data, snappy(framed).readAllBytes());

    SnappyInputStream in = snappy(framed);
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    for (int c; (c = in.read()) != -1; )
      out.write(c);
    assertArrayEquals(data, out.toByteArray());
    assertEquals(-1, in.read(new byte[8], 0, 8));
  }

  @Test
  void changedByteGivesCrcError() throws IOException {
    byte[] framed = framed(data());
    framed[30] ^= 1;   // data of the uncompressed chunk
    assertEquals("CRC failed.", assertThrows(DecodeException.class, () -> snappy(framed).readAllBytes()).getMessage());

    byte[] text = framed("text text text text text".getBytes());
    text[15] ^= 1;     // checksum of the compressed chunk
    assertEquals("CRC failed.", assertThrows(DecodeException.class, () -> snappy(text).read()).getMessage());
  }

  @Test
  void paddingAndSkippableChunksAreSkipped() throws IOException {
    byte[] data = "after the skipped chunks".getBytes();
    ByteArrayOutputStream s = new ByteArrayOutputStream();
    s.write(SnappyInputStream.STREAM_HEADER);
    s.write(new byte[] { (byte) 0xfe, 100, 0, 0 });
    s.write(new byte[100]);
    s.write(new byte[] { (byte) 0x80, 3, 0, 0, 'x', 'y', 'z' });
    s.write(framed(data));
    // a small BufferedInputStream skips short
    SnappyInputStream in = new SnappyInputStream(new BufferedInputStream(new ByteArrayInputStream(s.toByteArray()), 8), true);
    assertArrayEquals(data, in.readAllBytes());

    byte[] reserved = { 0x02, 1, 0, 0, 0 };
    assertThrows(DecodeException.class, () -> snappy(reserved).read());
  }
}
