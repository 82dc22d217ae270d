package PridaNex;

/** Message texts of the SQL engine. */
public class Messages {
  public static String get(String text) {
    return text;
  }

  /** Replaces {0}, {1}, ... in the pattern by the arguments. */
  public static String format(String pattern, Object[] args) {
    String s = pattern;
    for (int i = 0; i < args.length; i++)
      s = s.replace("{" + i + "}", String.valueOf(args[i]));
    return s;
  }
}
