package PridaNex;

/** Tells the engine the token of the next page of a SELECT, or null when the last page was read. */
public class PageProvider {
  private volatile String nextToken;

  public void setNextToken(String token) {
    nextToken = token;
  }

  public String getNextToken() {
    return nextToken;
  }
}
