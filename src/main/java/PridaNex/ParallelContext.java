package PridaNex;

/** Hands its parallel options to the requests it runs, so that their pages are read side by side. */
public class ParallelContext extends DelegatingConnection {
  private final ParallelOptions options;

  public ParallelContext(Session session, Context2 delegate, ParallelOptions options) {
    super(session, delegate);
    this.options = options;
  }

  @Override
  public Result execute(Request request, ResizableList params, int timeout) throws Exception {
    request.setParallelOptions(options);
    return delegate.execute(request, params, timeout);
  }
}
