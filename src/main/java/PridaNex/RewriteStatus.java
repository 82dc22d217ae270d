package PridaNex;

/** How much of a query the provider answers: nothing special, all of it, or part (the engine does the rest). */
public enum RewriteStatus {
  None, Full, Partial
}
