package PridaNex;

/** What the query evaluation decided: its status and what the provider does for the engine. */
public class RewriteOutcome {
  private final RewriteStatus status;
  boolean limitPushed;
  boolean offsetPushed;
  boolean countPushed;

  public RewriteOutcome(RewriteStatus status) {
    this.status = status;
  }
}
