package PridaNex;

import java.io.BufferedWriter;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.Vector;

/** Appends each log entry as a line to the log file, flushed when the queue is empty. */
class PlainLogWriter extends AbstractRecordParser {
  private Writer out;

  PlainLogWriter(String appName, String fileName, Vector pending) {
    super(appName, fileName, pending);
  }

  @Override
  protected void begin() throws Exception {
    out = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(fileName, true), StandardCharsets.UTF_8));
  }

  @Override
  protected void handle(int level, String message, boolean last) throws Exception {
    out.write(message);
    out.write(System.lineSeparator());
    if (last) {
      out.flush();
    }
  }

  @Override
  protected void finish() throws Exception {
    out.close();
  }
}
