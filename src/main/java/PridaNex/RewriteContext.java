package PridaNex;

/** The clause a term is evaluated for. */
public class RewriteContext {
  final ClauseType clause;

  public RewriteContext(ClauseType clause) {
    this.clause = clause;
  }
}
