package PridaNex;

/** Reads rows through the API. */
public class SelectRequest extends ApiRequest {
  public SelectRequest() {
    super(CommandType.SELECT, "GET");
  }
}
