package PridaNex;

/** JsonType under the names the filter builder and procedure handler use. */
public class JsonValueType extends JsonType {
  public static final int JSON = RAW;
}
