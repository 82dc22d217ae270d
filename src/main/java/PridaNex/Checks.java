package PridaNex;

/** Checks of conditions the code relies on. */
public class Checks {
  public static void check(boolean condition) {
    if (!condition)
      throw new IllegalStateException("Check failed");
  }
}
