package PridaNex;

/** DecodeException under the name the engine classes throw. */
public class EngineException extends DecodeException {
  public EngineException(int code, String message) {
    super(code, message);
  }
}
