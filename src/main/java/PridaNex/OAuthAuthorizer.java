/*
 * Runs an OAuth 2.0 authorization against a fixed token endpoint. It validates the inputs, builds
 * the settings, and picks one of two flows by the authmode input. On success, the access token and
 * a data center value are written to the outputs and then flushed. If the flow throws, any
 * leftover error URL and data are first posted through reportError, which may raise a more
 * descriptive error, before the original is rethrown.
 */
package PridaNex;

import java.util.ArrayList;

public class OAuthAuthorizer extends BaseAuthorizer implements ResponseHandler {

	@Override
	public String getDescription() {
		return null;
	}

	@Override
	public void authorize(RequestContext context) throws ConnectorException {
		validateParams(context);
		OAuthSettings oauth = OAuthSettings.create(context);
		oauth.setVersion("2.0");
		oauth.setSuccessMessage("MailChimp Authorization Successful!");
		oauth.setFailureMessage("MailChimp Authorization Failed!");
		oauth.setTokenUrl("https://login.mailchimp.com/oauth2/token");
		
		// validateParams has already limited authmode to APP or WEB, ignoring case. So after
		// upper-casing, the else branch is always the WEB flow.
		String authMode = SettingsUtil.defaultIfEmpty(context.getInput("authmode"), "Web").toUpperCase();
		
		try {
			if (authMode.equals("APP"))
			{
				applyAppCredentials(oauth, context);
				if(!SettingsUtil.isNullOrEmpty(context.getInput("callbackurl")))
				{
					oauth.setCallbackUrl(context.getInput("callbackurl"));
				}
				else
				{
					oauth.setCallbackUrl("http://127.0.0.1");
				}
				
				OAuthFlow.run(oauth, context, true, 1);
			}
			else
			{
				oauth.setVerifier(context.getInput("verifier"));
				oauth.setRefreshToken(context.getInput("refreshToken"));
				oauth.setCallbackUrl(context.getInput("callbackurl"));
				OAuthFlow.run(oauth, context, true, 0);
			}
		}
		catch (ConnectorException c) 
		{
			String errorUrl = oauth.getErrorUrl();
			String errorData = oauth.getErrorData();

			if (!SettingsUtil.isNullOrEmpty(errorUrl) && !SettingsUtil.isNullOrEmpty(errorData)) reportError(context, errorUrl, errorData);
			throw c;
		}
		
		context.setOutput("expires_in", "-1");	
		context.setOutput("oauthtoken", oauth.getAccessToken());
		// A supplied DataCenter input is echoed back. Only when it is empty is the value fetched
		// using the new access token.
		if(SettingsUtil.isNullOrEmpty(context.getInput("DataCenter")))
		{
			context.setOutput("DataCenter", MailChimpDataSource.fetchDataCenter(context, oauth.getAccessToken(), context.createSettings()));
		}
		else
		{
			context.setOutput("DataCenter", context.getInput("DataCenter"));
		}
		context.flushOutputs();	
	}
	
	private void validateParams(RequestContext context) throws ConnectorException
	{
		// Each check defaults an empty input before comparing case-insensitively, so an omitted
		// grant_type or authmode passes.
		String type = SettingsUtil.defaultIfEmpty(context.getInput("grant_type"), "CODE");
		if(!SettingsUtil.equalsIgnoreCase(type, "CODE") && !SettingsUtil.equalsIgnoreCase(type, "REFRESH"))
		{
			throw ErrorFactory2.invalidValue("Allowed values for {0} input are {1} and {2}.", new Object[]{"grant_type", "CODE", "REFRESH"});
		}
		
		type = SettingsUtil.defaultIfEmpty(context.getInput("authmode"), "WEB");
		if(!SettingsUtil.equalsIgnoreCase(type, "APP") && !SettingsUtil.equalsIgnoreCase(type, "WEB"))
		{
			throw ErrorFactory2.invalidValue("Allowed values for {0} input are {1} and {2}.", new Object[]{"authmode", "APP", "WEB"});
		}
	}
	
	private static void reportError(RequestContext requestContext, String errorUrl, String errorData) throws ConnectorException {
		
		RestRequest r = new RestRequest(requestContext);
		
		r.setData(errorData);
		r.execute(errorUrl, "/json");
		
		ArrayList l = r.getResults();
		HttpResponse h = null;
		
		if(l != null && l.size() > 0)
		{
			h = (HttpResponse) l.get(0);

			String message = "";
			
			if(h.getValue("error") != null)
			{
				message += h.getValue("error");
				
				if(h.getValue("error_description") != null)
				{
					message += " => " + h.getValue("error_description");
				}
				
			}
			
			// The message is "error" or "error => error_description", for example "invalid_grant
			// => expired". It stays empty when the response has no error value, so nothing is
			// thrown and the caller rethrows its own exception.
			if(!SettingsUtil.isNullOrEmpty(message))
			{
				throw ErrorFactory2.create(196612, ErrorCategory.OAUTH, message, new Object[0]);
			}
		}
	}
}
