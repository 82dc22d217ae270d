package PridaNex;

/** How the pages of a request are read side by side: in order or not, how many per batch, on how many threads. */
public class ParallelOptions {
  private boolean ordered;
  private int batchSize;
  private int threadCount = 1;
  private boolean parallel;

  public static class Factory {
    public static ParallelOptions create() {
      return new ParallelOptions();
    }
  }

  public boolean isOrdered() {
    return ordered;
  }

  public void setOrdered(boolean ordered) {
    this.ordered = ordered;
  }

  public void setBatchSize(int batchSize) {
    this.batchSize = batchSize;
  }

  public int getThreadCount() {
    return threadCount;
  }

  public void setThreadCount(int threadCount) {
    this.threadCount = threadCount;
  }

  public boolean isParallel() {
    return parallel;
  }

  public void setParallel(boolean parallel) {
    this.parallel = parallel;
  }
}
