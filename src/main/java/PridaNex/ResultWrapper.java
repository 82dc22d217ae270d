package PridaNex;

/** A result source with a visitor's findings: a supported table read (matched), no table read (unfiltered). */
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

  @Override
  public Result execute(Request request) throws Exception {
    return (result != null ? result : delegate).execute(request);
  }
}
