package PridaNex;

/** Runs a stored procedure through the API. */
public class ResponseCallback extends ApiRequest {
  public ResponseCallback() {
    super(CommandType.SP, "POST");
  }
}
