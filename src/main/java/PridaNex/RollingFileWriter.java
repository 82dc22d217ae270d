package PridaNex;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Vector;

/**
 * Writes log lines to the file; before the file would grow past maxBytes (0: no limit) it is moved to file.1
 * (file.1 to file.2 and so on), keeping at most fileCount old files.
 */
class RollingFileWriter extends PlainLogWriter {
  private final long maxBytes;
  private final int fileCount;
  private long size;

  RollingFileWriter(String appName, String fileName, long maxBytes, int fileCount, Vector pending) {
    super(appName, fileName, pending);
    this.maxBytes = maxBytes;
    this.fileCount = fileCount;
  }

  @Override
  protected void begin() throws Exception {
    super.begin();
    size = new File(fileName).length();
  }

  @Override
  protected void handle(int level, String message, boolean last) throws Exception {
    long length = message.getBytes("UTF-8").length + System.lineSeparator().length();
    if (maxBytes > 0 && size > 0 && size + length > maxBytes) {
      finish();
      for (int i = fileCount - 1; i >= 0; i--) {
        File from = new File(i == 0 ? fileName : fileName + "." + i);
        if (from.exists()) {
          Files.move(from.toPath(), new File(fileName + "." + (i + 1)).toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
      }
      new File(fileName).delete();
      begin();
    }
    super.handle(level, message, last);
    size += length;
  }
}
