package PridaNex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpResponse;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import org.junit.jupiter.api.Test;

/** The authorization URL, the token exchange (WEB and APP), the token as a setting, the licence report. */
class MailchimpOAuthTest {
  private static final String CLIENT = "OAuthClientId=standin-client;OAuthClientSecret=standin-secret";

  /** Runs a registered operation the way the host does, with the connection's OAuth settings as inputs. */
  private static HashMap run(String settings, String operation, Map<String, String> inputs) throws Exception {
    ConnectionSettings session = new ConnectionSettings(settings);
    Context2 c = ConnectorFactory.createConnection(session, ExecutionMode.SEQUENTIAL);
    Map<String, String> all = new HashMap<String, String>(inputs);
    all.put("oauthclientid", session.resolveProperty("OAuthClientId"));
    all.put("oauthclientsecret", session.resolveProperty("OAuthClientSecret"));
    all.putIfAbsent("launch_browser_cmd", session.resolveProperty("OAuthLaunchBrowserCmd"));
    Hashtable<String, Object> objects = new Hashtable<String, Object>();
    objects.put("connection", new DriverConnection(session, c));
    List<HashMap> rows = new RequestExecutor(session, null).run(operation, all, objects);
    return rows.get(0);
  }

  private static String code(String callback) throws Exception {
    String location = HttpClient.newHttpClient().send(java.net.http.HttpRequest.newBuilder(URI.create(StandIn.url()
      + "/oauth2/authorize?response_type=code&client_id=standin-client&redirect_uri=" + callback)).build(),
      HttpResponse.BodyHandlers.discarding()).headers().firstValue("Location").get();
    return location.substring(location.indexOf("code=") + 5);
  }

  @Test
  void buildsTheAuthorizationUrlAndRefusesBadInputs() throws Exception {
    String url = (String) run(CLIENT, "GETOAUTHAUTHORIZATIONURL", Map.of("client_id", "my-Client",
      "callbackurl", "http://127.0.0.1:9/cb", "response_type", "TOKEN", "access_type", "OFFLINE")).get("url");
    assertEquals("https://login.mailchimp.com/oauth2/authorize?response_type=token&client_id=my-Client"
      + "&redirect_uri=http%3A%2F%2F127.0.0.1%3A9%2Fcb&access_type=offline", url);
    Exception e = assertThrows(Exception.class, () -> run(CLIENT, "GETOAUTHAUTHORIZATIONURL", Map.of("client_id", "")));
    assertEquals("Input \"client_id\" cannot be empty.", e.getMessage());
    e = assertThrows(Exception.class, () -> run(CLIENT, "GETOAUTHAUTHORIZATIONURL", Map.of("client_id", "c", "approval_prompt", "never")));
    assertEquals("Allowed values for approval_prompt input are AUTO and FORCE.", e.getMessage());
  }

  @Test
  void exchangesTheCodeAndTheTokenReadsTheLists() throws Exception {
    String list = StandIn.createList("OAuth List");
    HashMap token = run(CLIENT, "OAUTH", Map.of("verifier", code("http://127.0.0.1:9/cb"), "callbackurl", "http://127.0.0.1:9/cb"));
    assertEquals("-1", token.get("expires_in"));
    assertEquals("us1", token.get("DataCenter"));
    Context2 c = StandIn.connect("OAuthAccessToken=" + token.get("oauthtoken"), false);
    assertTrue(StandIn.column(StandIn.query(c, "SELECT Id FROM Lists"), "Id").contains(list));

    Exception e = assertThrows(Exception.class, () -> run(CLIENT, "OAUTH", Map.of("verifier", "not-a-code")));
    assertEquals("invalid_grant => Invalid authorization code", e.getMessage());
    e = assertThrows(Exception.class, () -> run(CLIENT, "OAUTH", Map.of("authmode", "DESKTOP")));
    assertEquals("Allowed values for authmode input are APP and WEB.", e.getMessage());
  }

  @Test
  void appFlowReceivesTheCodeOnTheCallbackAddress() throws Exception {
    StandIn.url();
    HashMap token = run(CLIENT + ";OAuthLaunchBrowserCmd=curl -s -L", "OAUTH",
      Map.of("authmode", "APP", "callbackurl", "http://127.0.0.1:0/cb"));
    assertFalse(((String) token.get("oauthtoken")).isEmpty());
    int port;
    try (java.net.ServerSocket s = new java.net.ServerSocket(0)) {
      port = s.getLocalPort();
    }
    String callback = "http://127.0.0.1:" + port + "/cb";
    Exception e = assertThrows(Exception.class, () -> run(CLIENT + ";OAuthLaunchBrowserCmd=curl -s " + callback + "?code=" + code(callback),
      "OAUTH", Map.of("authmode", "APP", "callbackurl", callback)));
    assertEquals("The authorization was refused.", e.getMessage());
  }

  @Test
  void theLicenceCheckRefuses() {
    assertEquals("{\n  \"active\": false\n}", LicenseReport.getLicenseJson());
  }
}
