package PridaNex;

/** StringUtils under the names the connection parameters use. */
public class StringSupport extends StringUtils {
  public static boolean isBlank(String s) {
    return s == null || s.trim().length() == 0;
  }
}
