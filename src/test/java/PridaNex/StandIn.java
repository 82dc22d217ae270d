package PridaNex;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import org.json.JSONObject;

/** Test helper: the stand-in MailChimp server (stubs/) on a free loopback port, and connections to it. */
final class StandIn {
  static final String API_KEY = "standin-key-us1";
  static final String TX_KEY = "standin-tx-key";
  private static String url;

  private StandIn() {
  }

  /** Starts the server once per test run and points the product at it. */
  static synchronized String url() throws Exception {
    if (url == null) {
      String java = Paths.get(System.getProperty("java.home"), "bin", "java").toString();
      Process p = new ProcessBuilder(java, "stubs/MailchimpStandIn.java", "--port", "0").redirectErrorStream(true).start();
      Runtime.getRuntime().addShutdownHook(new Thread(p::destroy));
      String line = new BufferedReader(new InputStreamReader(p.getInputStream())).readLine();
      url = line.substring("LISTENING ".length()).trim();
      System.setProperty(PridaNex.HttpRequest.SERVER_PROPERTY, url);
    }
    return url;
  }

  /** A connection with the given connection string. */
  static Context2 connect(String connectionString, boolean concurrent) throws Exception {
    url();
    return ConnectorFactory.createConnection(new ConnectionSettings(connectionString),
      concurrent ? ExecutionMode.CONCURRENT : ExecutionMode.SEQUENTIAL);
  }

  static Context2 connect() throws Exception {
    return connect("APIKey=" + API_KEY + ";TransactionalAPIKey=" + TX_KEY, false);
  }

  static Result query(Context2 c, String sql) throws Exception {
    return c.execute(c.prepare(new Statement(sql, null, null, null)), null, 0);
  }

  /** The values of one column of the result, in order. */
  static List<Object> column(Result r, String name) {
    List<Object> values = new ArrayList<Object>();
    for (int i = 0; i < r.getRowCount(); i++) {
      values.add(r.getValue(i, name));
    }
    return values;
  }

  /** Sends a request to the stand-in directly (with the API key) and gives the JSON answer. */
  static JSONObject call(String method, String path, String body) throws Exception {
    HttpRequest.Builder b = HttpRequest.newBuilder(URI.create(url() + path))
      .header("Authorization", "Basic " + Base64.getEncoder().encodeToString(("any:" + API_KEY).getBytes()))
      .method(method, body == null ? HttpRequest.BodyPublishers.noBody() : HttpRequest.BodyPublishers.ofString(body));
    String text = HttpClient.newHttpClient().send(b.build(), HttpResponse.BodyHandlers.ofString()).body();
    return text.isEmpty() ? new JSONObject() : new JSONObject(text);
  }

  /** Creates a list and gives its id. */
  static String createList(String name) throws Exception {
    return call("POST", "/3.0/lists", new JSONObject().put("name", name).toString()).getString("id");
  }

  static String addMember(String listId, String email, String status) throws Exception {
    return call("POST", "/3.0/lists/" + listId + "/members",
      new JSONObject().put("email_address", email).put("status", status).toString()).getString("id");
  }
}
