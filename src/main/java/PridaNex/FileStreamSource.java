package PridaNex;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/** Reads and writes the files an operation names. */
public class FileStreamSource {
  public static InputStream open(RequestContext context, String path, int mode) throws IOException {
    return new FileInputStream(path.trim());
  }

  public static void writeFile(RequestContext context, byte[] data, String path, int mode) throws ConnectorException {
    try (OutputStream out = new FileOutputStream(path.trim())) {
      out.write(data);
    } catch (IOException e) {
      throw ExceptionUtils.wrap(e);
    }
  }
}
