package PridaNex;

/** How far the provider supports a filter: not at all, or completely. */
public class Support {
  public enum SupportLevel {
    None, Ultimate
  }

  private final SupportLevel level;

  public Support(SupportLevel level, int cost) {
    this.level = level;
  }

  public SupportLevel getLevel() {
    return level;
  }
}
