package PridaNex;

import java.net.URLConnection;
import java.nio.file.Paths;
import java.util.List;

/** StringUtils under the names the procedure handlers use. */
public class SettingsUtil extends StringUtils {
  public static String defaultIfEmpty(String a, String b) {
    return coalesce(a, b);
  }

  public static String fillPlaceholder(String template, String value) {
    return fillPlaceholders(template, new String[] {value});
  }

  public static String replaceToken(String s, String token, String value) {
    return replace(s, token, value);
  }

  public static String[] toArray(List list) {
    return toStringArray(list);
  }

  public static String toString(boolean b) {
    return booleanToString(b);
  }

  public static String normalizePath(String path) {
    return Paths.get(path.trim()).normalize().toString();
  }

  public static String getFileName(String path) {
    return Paths.get(path.trim()).getFileName().toString();
  }

  public static String getContentType(String fileName) {
    String type = URLConnection.guessContentTypeFromName(fileName);
    return type == null ? "application/octet-stream" : type;
  }
}
