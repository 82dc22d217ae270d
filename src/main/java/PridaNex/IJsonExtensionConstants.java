package PridaNex;

/** JsonType under the names the send operation uses. */
public class IJsonExtensionConstants extends JsonType {
  public static final int NODESET = RAW;
}
