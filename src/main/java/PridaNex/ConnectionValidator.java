package PridaNex;

/** TESTCONNECTION: connects as every request does (credentials, data center) and reads the account's lists. */
public class ConnectionValidator extends MailChimpDataSource implements RequestHandler, ResponseHandler {
  @Override
  public void execute(RequestContext context) throws DriverException {
    initialize(context);
    setListDefaults(settings);
    settings.set("count", "1");
    context.send(new SelectRequest(), settings, this);
    context.setColumn("Success", "true");
    context.commitRow();
  }

  @Override
  public String getName() {
    return "TESTCONNECTION";
  }

  @Override
  public void handleResponse(HttpResponse row) {
  }
}
