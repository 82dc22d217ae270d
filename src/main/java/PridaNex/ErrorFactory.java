package PridaNex;

/** ErrorFactory2 under the names the select handler uses. */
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
}
