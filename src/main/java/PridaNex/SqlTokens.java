package PridaNex;

/** Punctuation tokens of SQL text. */
public enum SqlTokens {
  OPEN_PAREN("("), CLOSE_PAREN(")");

  public final String text;

  SqlTokens(String text) {
    this.text = text;
  }
}
