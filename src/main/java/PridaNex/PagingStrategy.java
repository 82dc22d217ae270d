package PridaNex;

/** Decides how the pages of a SELECT are read. */
public class PagingStrategy {
  public static final int DEFAULT_PAGING = 0;
  public static final int PARALLEL_PAGING = 1;

  public int getPagingMode(Session session, Request request) {
    return DEFAULT_PAGING;
  }
}
