package PridaNex;

/** DecodeException under the name the engine classes throw. */
public class EngineException extends DecodeException {
  public EngineException(String message) {
    super(message);
  }

  public EngineException(Throwable cause) {
    super(cause);
  }

  public EngineException(int code, String message) {
    super(code, message);
  }
}
