package PridaNex;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Random;
import org.junit.jupiter.api.Test;
import org.tukaani.xz.CorruptedInputException;
import org.tukaani.xz.FinishableWrapperOutputStream;
import org.tukaani.xz.LZMA2Options;
import org.tukaani.xz.XZIOException;

class LzmaInputStreamTest {

  static byte[] lzma2(byte[] data, byte[] presetDict) throws IOException {
    LZMA2Options options = new LZMA2Options();
    options.setPresetDict(presetDict);
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    try (var enc = options.getOutputStream(new FinishableWrapperOutputStream(out))) {
      enc.write(data);
    }
    return out.toByteArray();
  }

  @Test
  void decompressesWhatXzRawLzma2Wrote() throws IOException {
    // lines.lzma2: `xz --format=raw --lzma2` of these lines
    StringBuilder text = new StringBuilder();
    for (int i = 0; i < 2000; i++)
      text.append("line ").append(i).append(": ").append(i * i % 1009).append('\n');
    try (InputStream in = new LzmaInputStream(getClass().getResourceAsStream("lines.lzma2"), 1 << 20)) {
      assertEquals(text.toString(), new String(in.readAllBytes(), "US-ASCII"));
      assertEquals(-1, in.read());
    }
  }

  @Test
  void uncompressedChunksReadByteByByteAndAvailableStaysWithinInput() throws IOException {
    byte[] data = new byte[10000];
    new Random(7).nextBytes(data);
    byte[] packed = lzma2(data, null);
    assertEquals(0x01, packed[0]);   // random data goes in an uncompressed chunk
    LzmaInputStream in = new LzmaInputStream(new ByteArrayInputStream(packed), 4096);
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    for (int c; (c = in.read()) != -1; )
      out.write(c);
    assertArrayEquals(data, out.toByteArray());

    LzmaInputStream cut = new LzmaInputStream(new ByteArrayInputStream(packed, 0, 100), 4096);
    cut.read();
    assertEquals(96, cut.available());
    assertThrows(IOException.class, () -> cut.read(new byte[200]));
  }

  @Test
  void presetDictionaryIsNeededToDecode() throws IOException {
    byte[] dict = "the quick brown fox jumps over the lazy dog ".repeat(20).getBytes();
    byte[] data = "a lazy dog and a quick brown fox".getBytes();
    byte[] packed = lzma2(data, dict);
    assertArrayEquals(data, new LzmaInputStream(new ByteArrayInputStream(packed), 4096, dict).readAllBytes());
    assertThrows(CorruptedInputException.class,
        () -> new LzmaInputStream(new ByteArrayInputStream(packed), 4096).readAllBytes());
  }

  @Test
  void badInputGivesItsErrors() throws IOException {
    assertThrows(IllegalArgumentException.class, () -> new LzmaInputStream(InputStream.nullInputStream(), 4095));

    byte[] packed = lzma2("some text, some text, some more text".repeat(50).getBytes(), null);
    byte[] changed = Arrays.copyOf(packed, packed.length);
    changed[changed.length / 2] ^= 0x55;
    LzmaInputStream in = new LzmaInputStream(new ByteArrayInputStream(changed), 4096);
    IOException first = assertThrows(CorruptedInputException.class, in::readAllBytes);
    assertSame(first, assertThrows(IOException.class, in::read));

    byte[] badControl = { 0x03, 0, 0 };
    assertThrows(CorruptedInputException.class,
        () -> new LzmaInputStream(new ByteArrayInputStream(badControl), 4096).read());

    in.close();
    assertEquals("Stream closed", assertThrows(XZIOException.class, in::read).getMessage());
  }
}
