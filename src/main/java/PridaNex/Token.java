package PridaNex;

/** A token of a parsed expression as argument checks see it: whether it stands alone. */
public class Token {
  private final boolean standalone;

  public Token(boolean standalone) {
    this.standalone = standalone;
  }

  public boolean isStandalone() {
    return standalone;
  }
}
