package PridaNex;

import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import org.json.JSONObject;

/**
 * Runs an OAuth 2.0 authorization code flow. WEB (0): the verifier code is exchanged at the token URL. APP (1): the
 * authorization URL is opened with the OAuthLaunchBrowserCmd command, the code is received on the callback address
 * on this machine, then exchanged.
 */
public class OAuthFlow {
  public static void run(OAuthSettings oauth, RequestContext context, boolean getToken, int mode) throws ConnectorException {
    if (mode == 1) {
      oauth.verifier = receiveCode(oauth, context);
    }
    if (StringUtils.isNullOrEmpty(oauth.verifier)) {
      throw ErrorFactory2.create(196612, ErrorCategory.OAUTH, "The verifier code is required to get the OAuth token.", null);
    }
    String form = "grant_type=authorization_code&client_id=" + HttpRequest.encode(StringUtils.coalesce(oauth.clientId, ""))
      + "&client_secret=" + HttpRequest.encode(StringUtils.coalesce(oauth.clientSecret, ""))
      + "&redirect_uri=" + HttpRequest.encode(StringUtils.coalesce(oauth.callbackUrl, ""))
      + "&code=" + HttpRequest.encode(oauth.verifier);
    HttpRequest request = new HttpRequest(context.createSettings(), ApiRegistry.getTransportOptions(context));
    request.setUrl(oauth.tokenUrl);
    HttpRequestWrapper wrapper = new HttpRequestWrapper(request);
    wrapper.setBody(form);
    ResultBodyReader reader = new ResultBodyReader(null, "UTF-8");
    wrapper.setBodyReader(reader);
    try {
      wrapper.execute("POST");
      oauth.accessToken = new JSONObject(reader.getText()).getString("access_token");
    } catch (ConnectorException e) {
      if (!ExceptionUtils.isFatal(e)) {
        oauth.errorUrl = request.url;
        oauth.errorData = reader.getText();
      }
      throw e;
    } catch (RuntimeException e) {
      throw ErrorFactory2.create(196612, ErrorCategory.OAUTH, "The token answer holds no access token.", null);
    }
  }

  /** Opens the authorization URL and waits on the callback address for the code the login sends back. */
  private static String receiveCode(OAuthSettings oauth, RequestContext context) throws ConnectorException {
    URI callback = URI.create(oauth.callbackUrl);
    CompletableFuture<String> code = new CompletableFuture<String>();
    String state = new java.math.BigInteger(128, new java.security.SecureRandom()).toString(16);
    HttpServer server;
    try {
      server = HttpServer.create(new InetSocketAddress(callback.getHost(), Math.max(callback.getPort(), 0)), 0);
    } catch (IOException e) {
      throw ErrorFactory2.create(196612, ErrorCategory.OAUTH, "Cannot listen on the callback address " + oauth.callbackUrl + ".", null);
    }
    server.createContext("/", exchange -> {
      String query = StringUtils.coalesce(exchange.getRequestURI().getRawQuery(), "");
      String value = null;
      for (String pair : query.split("&")) {
        if (pair.startsWith("code=") && ("&" + query + "&").contains("&state=" + state + "&")) {
          value = java.net.URLDecoder.decode(pair.substring(5), StandardCharsets.UTF_8);
        }
      }
      byte[] page = (value == null ? oauth.failureMessage : oauth.successMessage).getBytes(StandardCharsets.UTF_8);
      exchange.sendResponseHeaders(200, page.length);
      try (OutputStream out = exchange.getResponseBody()) {
        out.write(page);
      }
      code.complete(value);
    });
    server.start();
    try {
      String redirect = "http://" + callback.getHost() + ":" + server.getAddress().getPort() + StringUtils.coalesce(callback.getPath(), "");
      oauth.callbackUrl = redirect;
      String url = UrlBuilder.AUTHORIZE_URL + "?response_type=code&client_id=" + HttpRequest.encode(StringUtils.coalesce(oauth.clientId, ""))
        + "&redirect_uri=" + HttpRequest.encode(redirect) + "&state=" + state;
      HttpRequest target = new HttpRequest(context.createSettings(), ApiRegistry.getTransportOptions(context));
      target.setUrl(url);
      String command = context.getInput("launch_browser_cmd");
      if (StringUtils.isNullOrEmpty(command)) {
        throw ErrorFactory2.create(196612, ErrorCategory.OAUTH, "Open this URL to authorize the application: " + target.url, null);
      }
      java.util.List<String> words = new java.util.ArrayList<String>(java.util.Arrays.asList(command.trim().split("\\s+")));
      words.add(target.url);
      new ProcessBuilder(words).redirectErrorStream(true).start();
      String value = code.get(StringUtils.toInt(context.getInput("timeout"), 60), TimeUnit.SECONDS);
      if (value == null) {
        throw ErrorFactory2.create(196612, ErrorCategory.OAUTH, "The authorization was refused.", null);
      }
      return value;
    } catch (ConnectorException e) {
      throw e;
    } catch (Exception e) {
      throw ErrorFactory2.create(196612, ErrorCategory.OAUTH, "No authorization code was received: " + e, null);
    } finally {
      server.stop(0);
    }
  }
}
