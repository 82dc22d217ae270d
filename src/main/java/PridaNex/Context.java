package PridaNex;

/** The context a step is checked and run in. */
public interface Context {
  boolean isInnerScope();

  boolean isRegistering();
}
