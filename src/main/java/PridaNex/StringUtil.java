package PridaNex;

import java.util.Map;

/** StringUtils under the names the select handler uses. */
public class StringUtil extends StringUtils {
  public static boolean containsText(String s, String part, boolean ignoreCase) {
    return contains(s, part, ignoreCase);
  }

  public static String defaultIfEmpty(String a, String b) {
    return coalesce(a, b);
  }

  public static String normalizeName(String s) {
    return normalize(s);
  }

  public static String[] splitKeys(String s, boolean trim) {
    return split(s, trim, ',');
  }

  /** Copies the columns of one row onto another. */
  public static void copyColumns(HttpResponse from, HttpResponse to, boolean overwrite) {
    for (Map.Entry<String, String> e : from.getValues().entrySet()) {
      if (overwrite || to.get(e.getKey()) == null) {
        to.set(e.getKey(), e.getValue());
      }
    }
  }
}
