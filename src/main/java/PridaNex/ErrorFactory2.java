package PridaNex;

/** Builds the connector's errors from a code, a category and a message pattern with {0}-style arguments. */
public class ErrorFactory2 {
  public static ConnectorException create(int code, ErrorCategory category, String pattern, Object[] args) {
    return new ConnectorException(category, code, StringUtils.format(pattern, args), null);
  }

  public static ConnectorException create(int code, String pattern, Object[] args) {
    return create(code, ErrorCategory.DATA_SOURCE, pattern, args);
  }

  public static ConnectorException create(String pattern, Object... args) {
    return create(0, ErrorCategory.DATA_SOURCE, pattern, args);
  }

  public static ConnectorException createGeneral(int code, String pattern, Object[] args) {
    return create(code, pattern, args);
  }

  public static ConnectorException formatted(String pattern, Object[] args) {
    return create(pattern, args);
  }

  public static ConnectorException invalid(String message) {
    return create(393220, ErrorCategory.SQL, message, null);
  }

  public static ConnectorException invalidValue(String pattern, Object[] args) {
    return create(393220, ErrorCategory.SQL, pattern, args);
  }

  public static ConnectorException plain(String message) {
    return create(message);
  }

  public static ConnectorException coded(int code, String pattern, Object[] args) {
    return create(code, pattern, args);
  }

  public static ConnectorException createWithCode(int code, String pattern, Object[] args) {
    return create(code, pattern, args);
  }

  public static ConnectorException withCode(int code, String pattern, Object[] args) {
    return create(code, pattern, args);
  }

  public static ConnectorException withCategory(int code, ErrorCategory category, String pattern, Object[] args) {
    return create(code, category, pattern, args);
  }

  public static ConnectorException withArgs(String pattern, Object... args) {
    return create(pattern, args);
  }

  public static ConnectorException notSupported(String message) {
    return create(0, ErrorCategory.SQL, message, null);
  }
}
