package PridaNex;

import java.nio.charset.StandardCharsets;

/** Sends requests whose answer the caller reads itself. */
public class HttpClient {
  /** The body of the GET answer, an error answer's body included. */
  public String getResponse(HttpRequestWrapper request) throws ConnectorException {
    ResultBodyReader reader = new ResultBodyReader(null, "UTF-8");
    request.setBodyReader(reader);
    try {
      request.execute("GET");
    } catch (ConnectorException e) {
      if (ExceptionUtils.isFatal(e)) {
        throw e;
      }
    }
    return reader.getText();
  }

  public byte[] execute(HttpRequestWrapper request, String method) throws ConnectorException {
    try {
      return request.execute(method);
    } finally {
      request.close();
    }
  }
}
