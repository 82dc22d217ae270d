package PridaNex;

/** Reads the body of an answer: the rows of a JSON answer go to the result handler, the text is kept. */
public class ResultBodyReader {
  private final JsonResultHandler handler;
  private String text = "";

  public ResultBodyReader(JsonResultHandler handler, String encoding) {
    this.handler = handler;
  }

  void read(String body, boolean rows) throws ConnectorException {
    text = body;
    if (rows && handler != null && !body.trim().isEmpty()) {
      handler.process(body);
    }
  }

  public String getText() {
    return text;
  }
}
