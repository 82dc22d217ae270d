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

  public static boolean equals(String a, String b) {
    return a == null ? b == null : a.equals(b);
  }

  public static String[] split(String s, char separator) {
    return s.split(java.util.regex.Pattern.quote(String.valueOf(separator)), -1);
  }

  /** Replaces {0}, {1} ... in the pattern with the arguments. */
  public static String format(String pattern, String[] args) {
    for (int i = 0; i < args.length; i++) {
      pattern = pattern.replace("{" + i + "}", String.valueOf(args[i]));
    }
    return pattern;
  }

  /** Whether the text matches the pattern, case-insensitive, where * stands for any run of characters. */
  public static boolean matches(String text, String pattern) {
    if (text == null || pattern == null) {
      return false;
    }
    String regex = ("\\Q" + pattern + "\\E").replace("*", "\\E.*\\Q");
    return text.matches("(?i)" + regex);
  }
}
