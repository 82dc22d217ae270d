package PridaNex;

/** Reads the rows of a parent table through the API. */
public class MailchimpRequest extends ApiRequest {
  public MailchimpRequest() {
    super(CommandType.SELECT, "GET");
  }
}
