package PridaNex;

/** StringUtils under the names the OAuth request uses. */
public class CmnUtils extends StringUtils {
  public static String defaultIfEmpty(String a, String b) {
    return coalesce(a, b);
  }
}
