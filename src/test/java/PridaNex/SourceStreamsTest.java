package PridaNex;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.Random;
import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import org.junit.jupiter.api.Test;

class SourceStreamsTest {

  @Test
  void sourceInputStreamReadsByteSourceThroughItsBuffer() throws IOException {
    byte[] data = new byte[300000];
    new Random(5).nextBytes(data);
    int[] pos = { 0 };
    ByteSource source = (buf, max) -> {
      int n = Math.min(Math.min(max, 50000), data.length - pos[0]);
      System.arraycopy(data, pos[0], buf, 0, n);
      pos[0] += n;
      return n;
    };
    assertArrayEquals(data, new SourceInputStream(source).readAllBytes());

    DecodeException e = assertThrows(DecodeException.class, () -> new SourceInputStream(null).read());
    assertEquals(105, e.getCode());
  }

  static class ClosingSource extends ByteArrayInputStream {
    boolean closed;

    ClosingSource(byte[] b) {
      super(b);
    }

    @Override
    public void close() {
      closed = true;
    }
  }

  @Test
  void switchableReadsPlainOrDecryptedAndClosesWhatItOwns() throws Exception {
    SecretKeySpec key = new SecretKeySpec(new byte[16], "AES");
    IvParameterSpec iv = new IvParameterSpec(new byte[16]);
    Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
    cipher.init(Cipher.ENCRYPT_MODE, key, iv);
    byte[] secret = cipher.doFinal("switchable secret text".getBytes());
    cipher.init(Cipher.DECRYPT_MODE, key, iv);

    ClosingSource source = new ClosingSource(secret);
    SwitchableInputStream in = new SwitchableInputStream(source, 1, new CipherInputStream(source, cipher), true);
    assertEquals("switchable secret text", new String(in.readAllBytes()));
    in.close();
    assertTrue(source.closed);

    ClosingSource plain = new ClosingSource("plain".getBytes());
    in = new SwitchableInputStream(plain, 0, null, false);
    assertEquals('p', in.read());
    assertEquals("lain", new String(in.readAllBytes()));
    in.close();
    assertFalse(plain.closed);
  }
}
