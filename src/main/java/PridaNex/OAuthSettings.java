package PridaNex;

/** The settings and outcome of an OAuth 2.0 authorization: endpoints, client, code, token and error answer. */
public class OAuthSettings {
  String version;
  String successMessage;
  String failureMessage;
  String tokenUrl;
  String callbackUrl;
  String verifier;
  String refreshToken;
  String clientId;
  String clientSecret;
  String accessToken;
  String errorUrl;
  String errorData;

  public static OAuthSettings create(RequestContext context) {
    OAuthSettings settings = new OAuthSettings();
    settings.clientId = StringUtils.coalesce(context.getInput("client_id"), context.getInput("oauthclientid"));
    settings.clientSecret = StringUtils.coalesce(context.getInput("client_secret"), context.getInput("oauthclientsecret"));
    return settings;
  }

  public void setVersion(String version) {
    this.version = version;
  }

  public void setSuccessMessage(String message) {
    this.successMessage = message;
  }

  public void setFailureMessage(String message) {
    this.failureMessage = message;
  }

  public void setTokenUrl(String tokenUrl) {
    this.tokenUrl = tokenUrl;
  }

  public void setCallbackUrl(String callbackUrl) {
    this.callbackUrl = callbackUrl;
  }

  public void setVerifier(String verifier) {
    this.verifier = verifier;
  }

  public void setRefreshToken(String refreshToken) {
    this.refreshToken = refreshToken;
  }

  public void setClientId(String clientId) {
    this.clientId = clientId;
  }

  public void setClientSecret(String clientSecret) {
    this.clientSecret = clientSecret;
  }

  public String getAccessToken() {
    return accessToken;
  }

  /** The URL of the token request that failed, or null. */
  public String getErrorUrl() {
    return errorUrl;
  }

  /** The answer of the token request that failed, or null. */
  public String getErrorData() {
    return errorData;
  }
}
