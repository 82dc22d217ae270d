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

  public static final String CONTRADICTION = "Contradicting conditions: the clause is always false.";
  public static final Text SQL_MISMATCH = new Text("Simplified SQL differs from the original: [{0}");
  public static final Text SQL_MISMATCH_SEPARATOR = new Text("] vs. [");
  public static final Text SQL_MISMATCH_SUFFIX = new Text("]");

  public static class Text {
    private final String text;

    Text(String text) {
      this.text = text;
    }

    public String getText() {
      return text;
    }

    public String format(String arg) {
      return Messages.format(text, new Object[] {arg});
    }
  }
}
