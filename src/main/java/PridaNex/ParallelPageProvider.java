package PridaNex;

/**
 * The page provider of parallel paging: the first call of the handler only gives the page size and the first
 * offset; the engine then asks for the pages at offset, offset + size, ... with the offset as the page token.
 */
public class ParallelPageProvider extends PageProvider {
  private int pageSize;
  private int offset;

  public void setPageSize(int pageSize) {
    this.pageSize = pageSize;
  }

  public int getPageSize() {
    return pageSize;
  }

  public void setOffset(int offset) {
    this.offset = offset;
  }

  public int getOffset() {
    return offset;
  }

  /** The offset a page token stands for; it is also put in offset[0]. */
  public static int parseOffset(String token, int[] offset) {
    offset[0] = StringUtils.toInt(token, 0);
    return offset[0];
  }
}
