package PridaNex;

import java.util.ArrayList;
import java.util.Hashtable;

/** Reads the rows of a JSON document given as data (or fetched from the URL when no data is given). */
public class RestRequest implements ResponseHandler {
  private final RequestContext context;
  private final ArrayList<HttpResponse> results = new ArrayList<HttpResponse>();
  private String data;

  public RestRequest(RequestContext context) {
    this.context = context;
  }

  public void setData(String data) {
    this.data = data;
  }

  /** Reads the items under the path (/json for the root) as rows. */
  public void execute(String url, String path) throws ConnectorException {
    String text = data;
    if (text == null) {
      HttpRequest request = new HttpRequest(context.createSettings(), ApiRegistry.getTransportOptions(context));
      request.setUrl(url);
      text = new HttpClient().getResponse(new HttpRequestWrapper(request));
    }
    RequestContext call = context.subContext(new Hashtable<String, String>(), this);
    JsonResultHandler handler = new JsonResultHandler(call);
    ArrayList<String> elements = new ArrayList<String>();
    elements.add(path);
    handler.setRepeatElements(elements);
    handler.process(text);
  }

  public ArrayList getResults() {
    return results;
  }

  @Override
  public void handleResponse(HttpResponse row) {
    results.add(row);
  }
}
