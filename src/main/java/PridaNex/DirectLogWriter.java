package PridaNex;

import java.util.Vector;

/** Writes each log line to the file as soon as it is taken, unbuffered. */
class DirectLogWriter extends PlainLogWriter {
  DirectLogWriter(String appName, String fileName, Vector pending) {
    super(appName, fileName, pending);
  }

  @Override
  protected void handle(int level, String message, boolean last) throws Exception {
    super.handle(level, message, true);
  }
}
