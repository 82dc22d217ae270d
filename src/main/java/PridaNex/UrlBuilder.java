package PridaNex;

/** The authorization URL of MailChimp's login, with {input} markers for AbstractRequest.expandUrl. */
public class UrlBuilder {
  public static final String AUTHORIZE_URL = "https://login.mailchimp.com/oauth2/authorize";

  public static String build(RequestContext context) {
    StringBuilder url = new StringBuilder(AUTHORIZE_URL)
      .append("?response_type={response_type}&client_id={client_id}&redirect_uri={callbackurl}");
    for (String optional : new String[] {"access_type", "approval_prompt", "state"}) {
      if (!StringUtils.isNullOrEmpty(context.getInput(optional))) {
        url.append('&').append(optional).append("={").append(optional).append('}');
      }
    }
    return url.toString();
  }
}
