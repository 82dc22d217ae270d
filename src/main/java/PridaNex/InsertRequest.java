package PridaNex;

/** Creates a row through the API. */
public class InsertRequest extends ApiRequest {
  public InsertRequest() {
    super(CommandType.INSERT, "POST");
  }
}
