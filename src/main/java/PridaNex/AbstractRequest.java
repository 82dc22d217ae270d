package PridaNex;

/** Base of an operation that builds a URL from its inputs. */
public abstract class AbstractRequest implements RequestHandler {
  public abstract void buildUrl(RequestContext context) throws ConnectorException;

  public abstract String getKey();

  @Override
  public void execute(RequestContext context) throws DriverException {
    buildUrl(context);
  }

  @Override
  public String getName() {
    return getKey();
  }

  /** Fills each {name} of the URL with the input of that name, URL-encoded; the choice inputs in lower case. */
  protected String expandUrl(String url, RequestContext context) {
    StringBuilder out = new StringBuilder();
    int i = 0;
    int open;
    while ((open = url.indexOf('{', i)) >= 0) {
      int close = url.indexOf('}', open);
      String name = url.substring(open + 1, close);
      String value = context.getInput(name);
      if (value == null && name.equals("response_type")) {
        value = "code";
      }
      out.append(url, i, open).append(HttpRequest.encode(value == null ? "" : name.matches("response_type|access_type|approval_prompt") ? value.toLowerCase() : value));
      i = close + 1;
    }
    return out.append(url.substring(i)).toString();
  }
}
