package PridaNex;

/** ComparatorUtils under the name the join code calls. */
public class NameMatcher extends ComparatorUtils {
  public static boolean matches(String a, String b) {
    return namesMatch(a, b);
  }
}
