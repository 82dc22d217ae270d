package PridaNex;

/** Removes a row through the API. */
public class DeleteRequest extends ApiRequest {
  public DeleteRequest() {
    super(CommandType.DELETE, "DELETE");
  }
}
