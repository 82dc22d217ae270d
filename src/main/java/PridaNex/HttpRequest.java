package PridaNex;

import java.io.OutputStream;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Map;

/**
 * A HTTP request of the provider: its URL, authorization, timeout and where a binary answer goes. When the system
 * property mailchimp.server is set (for example http://127.0.0.1:8089), the scheme and host of every https URL are
 * replaced by it, so that the API, login and Mandrill calls reach that server instead.
 */
public class HttpRequest {
  public static final String SERVER_PROPERTY = "mailchimp.server";
  String url;
  String authorization;
  int timeoutSeconds = 60;
  boolean binary;
  OutputStream outputStream;

  public HttpRequest(HttpResponse settings, Map<String, String> transportOptions) {
    if (settings.get("user") != null && settings.get("password") != null) {
      authorization = "Basic " + Base64.getEncoder().encodeToString(
        (settings.get("user") + ":" + settings.get("password")).getBytes(StandardCharsets.UTF_8));
    }
    timeoutSeconds = StringUtils.toInt(StringUtils.coalesce(transportOptions.get("timeout"), settings.get("timeout")), 60);
  }

  public void setUrl(String url) {
    String server = System.getProperty(SERVER_PROPERTY);
    if (!StringUtils.isNullOrEmpty(server) && url.startsWith("https://")) {
      int slash = url.indexOf('/', 8);
      url = server.replaceFirst("/$", "") + (slash < 0 ? "" : url.substring(slash));
    }
    this.url = url;
  }

  public void setAuthorization(String authorization) {
    this.authorization = authorization;
  }

  public String getResponseEncoding() {
    return "UTF-8";
  }

  public void setBinary(boolean binary) {
    this.binary = binary;
  }

  /** Where the body of a binary answer is written instead of being kept. */
  public void setOutputStream(OutputStream outputStream) {
    this.outputStream = outputStream;
  }

  static String encode(String value) {
    return URLEncoder.encode(value, StandardCharsets.UTF_8);
  }
}
