package PridaNex;

/** How JsonBuilder writes a value: as a string, number, boolean, array item, raw JSON, or as given. */
public class JsonType {
  public static final int STRING = 1;
  public static final int NUMBER = 2;
  public static final int BOOLEAN = 3;
  public static final int ARRAY = 4;
  public static final int RAW = 5;
  public static final int UNTYPED = 6;
}
