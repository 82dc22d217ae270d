package PridaNex;

/** The * of COUNT(*). */
public class SpecialTerm extends Expression {
  @Override
  public boolean isTerminal() {
    return true;
  }
}
