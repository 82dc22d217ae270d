package PridaNex;

/** Turns error messages and foreign exceptions into ConnectorExceptions. */
public class ExceptionUtils {
  public static ConnectorException toException(ErrorMessage message) {
    return new ConnectorException(message.category, message.code, message.text, null);
  }

  public static ConnectorException wrapWith(Throwable cause, ErrorMessage message) {
    return new ConnectorException(message.category, message.code, message.text, cause);
  }

  public static ConnectorException wrap(Throwable cause) {
    if (cause instanceof ConnectorException) {
      return (ConnectorException) cause;
    }
    return new ConnectorException(ErrorCategory.DATA_SOURCE, 0, StringUtils.getMessage(cause), cause);
  }
}
