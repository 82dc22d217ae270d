package PridaNex;

/** RewriteOutcome under the name the query evaluation builds it with. */
public class RewriteResult extends RewriteOutcome {
  public RewriteResult(RewriteStatus status) {
    super(status);
  }
}
