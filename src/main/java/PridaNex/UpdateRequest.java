package PridaNex;

/** Changes a row through the API. */
public class UpdateRequest extends ApiRequest {
  public UpdateRequest() {
    super(CommandType.UPDATE, "PATCH");
  }
}
