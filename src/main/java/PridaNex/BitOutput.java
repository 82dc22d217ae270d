package PridaNex;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

/** A growable byte buffer that text is appended to. */
public class BitOutput {
  private final ByteArrayOutputStream buffer = new ByteArrayOutputStream();

  public void append(String s) {
    buffer.writeBytes(s.getBytes(StandardCharsets.UTF_8));
  }

  public String getText() {
    return new String(buffer.toByteArray(), StandardCharsets.UTF_8);
  }

  public int length() {
    return buffer.size();
  }
}
