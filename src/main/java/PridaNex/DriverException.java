package PridaNex;

/** Checked error of the driver: the common base of the connector's errors. */
public class DriverException extends Exception {
  public DriverException(String message, Throwable cause) {
    super(message, cause);
  }
}
