package PridaNex;

/** A result source with what a visitor found: whether the query reads a supported table, and whether it reads none. */
public class ResultWrapper implements ResultSource {
  private final ResultSource delegate;
  private final ResultSource result;
  private final boolean matched;
  private final boolean unfiltered;

  public ResultWrapper(ResultSource delegate, ResultSource result, boolean matched, boolean unfiltered) {
    this.delegate = delegate;
    this.result = result;
    this.matched = matched;
    this.unfiltered = unfiltered;
  }

  public boolean isMatched() {
    return matched;
  }

  public boolean isUnfiltered() {
    return unfiltered;
  }

  /** Runs on the visitor's own source if it made one, else on the delegate. */
  @Override
  public Result execute(Request request) throws Exception {
    return (result != null ? result : delegate).execute(request);
  }
}
