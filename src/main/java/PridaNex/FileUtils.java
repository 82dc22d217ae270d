package PridaNex;

import java.io.File;

/** File system checks. */
public class FileUtils {
  public static boolean exists(String path) {
    return new File(path).isFile();
  }
}
