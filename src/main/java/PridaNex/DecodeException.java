package PridaNex;

/** Unchecked error raised while decoding or processing data; carries an optional error code. */
public class DecodeException extends RuntimeException {
  private final int code;

  public DecodeException(String message) {
    this(null, 0, message);
  }

  public DecodeException(Throwable cause) {
    this(cause, 0, cause == null ? null : cause.getMessage());
  }

  public DecodeException(int code, String message) {
    this(null, code, message);
  }

  public DecodeException(Throwable cause, int code, String message) {
    super(message, cause);
    this.code = code;
  }

  public int getCode() {
    return code;
  }
}
