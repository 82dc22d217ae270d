package PridaNex;

import java.util.Vector;

/** Writes each log line behind a tag made from the tag format (String.format with the app name and level). */
class TaggedLogWriter extends PlainLogWriter {
  private final String tagFormat;

  TaggedLogWriter(String appName, String fileName, String tagFormat, Vector pending) {
    super(appName, fileName, pending);
    this.tagFormat = tagFormat;
  }

  @Override
  protected void handle(int level, String message, boolean last) throws Exception {
    super.handle(level, String.format(tagFormat, appName, level) + message, last);
  }
}
