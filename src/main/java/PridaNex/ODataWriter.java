package PridaNex;

import java.io.IOException;

/** Base of the OData document writers: the document text, written to the session's response as it grows. */
abstract class ODataWriter {
  protected StringBuilder output = new StringBuilder();
  protected boolean initialized;
  protected double version = 4.0;
  protected String workspace;
  protected String indent1 = "  ";
  protected String indent2 = "    ";
  protected String indent3 = "      ";

  public abstract void write(ODataSession session, ODataItem item) throws ConnectorException;

  protected abstract String getContentType(ODataSession session) throws ConnectorException;

  /** Sends what has been written so far to the response. */
  public void flush(ODataSession session) throws ConnectorException {
    try {
      session.response.write(output.toString());
      session.response.flush();
      output.setLength(0);
    } catch (IOException e) {
      throw new ConnectorException(ErrorCategory.DATA_SOURCE, 0, e.getMessage(), e);
    }
  }

  /** Ends the document (its header first if no item was written) and sends it. */
  public void close(ODataSession session) throws ConnectorException {
    if (!initialized) {
      write(session, null);
    }
    output.append(indent1 + "</workspace>\r\n</service>\r\n");
    flush(session);
  }
}
