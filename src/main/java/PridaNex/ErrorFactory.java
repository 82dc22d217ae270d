package PridaNex;

/** Builds the product's errors. */
public class ErrorFactory {
  public static ConnectorException create(ErrorCategory category, String message) {
    return new ConnectorException(category, 0, message, null);
  }
}
