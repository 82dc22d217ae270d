package PridaNex;

/** DecodeException under the name the engines use. */
public class EngineException extends DecodeException {
  public EngineException(String message) {
    super(message);
  }

  public EngineException(Throwable cause) {
    super(cause);
  }
}
