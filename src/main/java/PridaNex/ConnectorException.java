package PridaNex;

/** Checked error of the connector: an error code, a category and a message. */
public class ConnectorException extends DriverException {
  private final int code;
  private final ErrorCategory category;
  private boolean notFound;
  private boolean recoverable = true;

  public ConnectorException() {
    this(null, 0, null, null);
  }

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

  boolean isNotFound() {
    return notFound;
  }

  void setNotFound(boolean notFound) {
    this.notFound = notFound;
  }

  boolean isRecoverable() {
    return recoverable;
  }

  /** Marks whether a caller may turn this error into a failed result instead of passing it on. */
  public void setRecoverable(boolean recoverable) {
    this.recoverable = recoverable;
  }
}
