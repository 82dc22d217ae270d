package PridaNex;

/** ErrorFactory2 under the names the select handler and the SQL functions use. */
public class ErrorFactory extends ErrorFactory2 {
  public static ConnectorException generalError(String message) {
    return create(message);
  }

  public static ConnectorException createWithCategory(int code, ErrorCategory category, String pattern, Object[] args) {
    return create(code, category, pattern, args);
  }

  public static ConnectorException invalidInput(String pattern, Object... args) {
    return invalidValue(pattern, args);
  }

  public static ConnectorException create(ErrorCategory category, String message) {
    return create(0, category, message, null);
  }
}
