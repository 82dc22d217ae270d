package PridaNex;

/** Comparisons of names, values and SQL text. */
public class ComparatorUtils {
  public static boolean isBlank(String s) {
    return s == null || s.trim().isEmpty();
  }

  /** Whether two SQL texts are the same, ignoring white space and case. */
  public static boolean sameSql(String a, String b) {
    return a != null && b != null && a.replaceAll("\\s+", "").equalsIgnoreCase(b.replaceAll("\\s+", ""));
  }

  public static boolean namesMatch(String a, String b) {
    return a == null ? b == null : a.equalsIgnoreCase(b);
  }

  /** Orders two values, nulls first. */
  @SuppressWarnings({"unchecked", "rawtypes"})
  public static int compare(Comparable a, Comparable b) {
    if (a == null || b == null)
      return a == null ? (b == null ? 0 : -1) : 1;
    return a.compareTo(b);
  }
}
