package PridaNex;

/** The LIMIT and OFFSET a provider is asked to apply; -1 for none. */
public class LimitSpec {
  private final int maxRows;
  private final int offset;

  public LimitSpec(int maxRows, int offset) {
    this.maxRows = maxRows;
    this.offset = offset;
  }

  public int getMaxRows() {
    return maxRows;
  }

  public int getOffset() {
    return offset;
  }
}
