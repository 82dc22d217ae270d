package PridaNex;

/** Base of the OAUTH operation: authorize gets the token; rows of an answer are not needed. */
public abstract class BaseAuthorizer implements RequestHandler, ResponseHandler {
  public abstract void authorize(RequestContext context) throws ConnectorException;

  public abstract String getDescription();

  @Override
  public void execute(RequestContext context) throws DriverException {
    authorize(context);
  }

  @Override
  public String getName() {
    return getDescription();
  }

  @Override
  public void handleResponse(HttpResponse row) {
  }

  /** The client id and secret of the APP flow, from the inputs. */
  protected void applyAppCredentials(OAuthSettings oauth, RequestContext context) {
    oauth.setClientId(StringUtils.coalesce(context.getInput("client_id"), context.getInput("oauthclientid")));
    oauth.setClientSecret(StringUtils.coalesce(context.getInput("client_secret"), context.getInput("oauthclientsecret")));
  }
}
