package PridaNex;

/** String helpers shared by the whole product. */
public class StringUtils {
  public static boolean isNullOrEmpty(String s) {
    return s == null || s.length() == 0;
  }

  public static boolean isEmpty(String s) {
    return isNullOrEmpty(s);
  }

  public static boolean equalsIgnoreCase(String a, String b) {
    return a == null ? b == null : a.equalsIgnoreCase(b);
  }

  public static String getMessage(Throwable t) {
    if (t == null) {
      return "";
    }
    return t.getMessage() != null ? t.getMessage() : t.toString();
  }
}
