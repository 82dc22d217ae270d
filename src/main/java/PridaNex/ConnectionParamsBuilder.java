/*
 * Copies the non-blank connection settings (OAuth client values, access token, browser command,
 * callback URL and API key) into a parameter set, applies registry defaults and then resolves the
 * data center. The data center comes from an explicit setting other than "None", or else from a
 * persisted value, or else from the API key suffix or a lookup with the access token. A derived
 * value is saved under _persist_datacenter so that later calls take the persisted branch. The
 * transactional API key is added last.
 */
package PridaNex;

public class ConnectionParamsBuilder {
  public static void applyConnectionParams(RequestContext requestCtx, ParameterSet connection) throws ConnectorException {
    ConnectionConfig config = (ConnectionConfig)requestCtx.getAttribute("connection");
    String accessToken = "";
    String apiKey = "";
    if (!StringSupport.isBlank(config.getSetting("oauthclientid")))
      connection.addParameter("client_id", config.getSetting("oauthclientid")); 
    if (!StringSupport.isBlank(config.getSetting("oauthclientsecret")))
      connection.addParameter("client_secret", config.getSetting("oauthclientsecret")); 
    if (!StringSupport.isBlank(config.getSetting("oauthaccesstoken"))) {
      accessToken = config.getSetting("oauthaccesstoken");
      connection.addParameter("oauthaccesstoken", accessToken);
    } 
    if (!StringSupport.isBlank(config.getSetting("OAuthLaunchBrowserCmd")))
      connection.addParameter("launch_browser_cmd", config.getSetting("OAuthLaunchBrowserCmd")); 
    if (!StringSupport.isBlank(config.getSetting("callbackurl")))
      connection.addParameter("callbackurl", config.getSetting("callbackurl")); 
    if (!StringSupport.isBlank(config.getSetting("apikey"))) {
      apiKey = config.getSetting("apikey");
      connection.addParameter("apikey", apiKey);
    } 
    ApiRegistry.applyDefaults(connection, config);
    if (!StringSupport.isBlank(config.getSetting("datacenter")) && !StringSupport.equals("None", config.getSetting("datacenter"))) {
      connection.addParameter("datacenter", config.getSetting("datacenter"));
    } else if (!StringSupport.isBlank(config.getSetting("_persist_datacenter"))) {
      connection.addParameter("datacenter", config.getSetting("_persist_datacenter"));
    } else {
      String dataCenter = "";
      if (!StringSupport.isBlank(apiKey)) {
        // The data center is the suffix after the last '-' of the API key
        if (apiKey.indexOf('-') == -1)
          throw CodedErrorFactory.create(327683, ErrorCategory.DATA_SOURCE, "Failed to get data center from API key. The APIKey should end with the data center (eg. ABCD-us1).", new Object[0]); 
        // For the key "ABCD-us1", lastIndexOf finds the final dash and the substring is "us1". A
        // key ending in '-' yields an empty string, so no datacenter is stored or added.
        dataCenter = apiKey.substring(apiKey.lastIndexOf('-') + 1);
      } else if (!StringSupport.isBlank(accessToken)) {
        // Reached only when no API key is set; the lookup also receives the parameters built so
        // far.
        dataCenter = MailChimpDataSource.fetchDataCenter(requestCtx, accessToken, connection);
      } 
      // With neither an API key nor a token, dataCenter stays empty and no datacenter parameter is
      // added.
      if (!StringSupport.isBlank(dataCenter)) {
        config.setSetting("_persist_datacenter", dataCenter);
        connection.addParameter("datacenter", dataCenter);
      } 
    } 
    // Unlike the settings above, this is added without a blank check.
    connection.addParameter("TransactionalAPIkey", config.getSetting("transactionalapikey"));
  }
}
