package PridaNex;

/** Checked error of the connector: an error code, a category and a message. */
public class ConnectorException extends Exception {
  private final int code;
  private final ErrorCategory category;

  public ConnectorException(String message) {
    this(null, 0, message, null);
  }

  public ConnectorException(int code, String message) {
    this(null, code, message, null);
  }

  public ConnectorException(ErrorCategory category, int code, String message, Throwable cause) {
    super(message, cause);
    this.category = category;
    this.code = code;
  }

  public int getCode() {
    return code;
  }

  public ErrorCategory getCategory() {
    return category;
  }
}
