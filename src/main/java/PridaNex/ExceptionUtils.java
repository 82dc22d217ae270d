package PridaNex;

/** Turns error messages and foreign exceptions into ConnectorExceptions, and classifies them. */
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

  /** A not-found answer of the server (HTTP 404 or its equivalent). */
  public static ConnectorException toNotFound(ErrorMessage message) {
    ConnectorException e = toException(message);
    e.setNotFound(true);
    return e;
  }

  public static boolean isNotFound(Exception e) {
    return e instanceof ConnectorException && ((ConnectorException) e).isNotFound();
  }

  /** An error that did not come from an answer of the server, so that nothing can be made of it. */
  public static boolean isFatal(ConnectorException e) {
    return e.getCategory() != ErrorCategory.HTTP;
  }

  /** An error answer of the server that a caller may report as a failed result. */
  public static boolean isRecoverable(ConnectorException e) {
    return !isFatal(e) && e.isRecoverable();
  }

  public static boolean isReportable(Exception e) {
    return e instanceof ConnectorException && isRecoverable((ConnectorException) e);
  }
}
