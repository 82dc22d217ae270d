package PridaNex;

/** CryptoException under the name the cipher suites use. */
public class CipherException extends CryptoException {
  public CipherException(String message) {
    super(message);
  }

  public CipherException(Throwable cause) {
    super(cause);
  }
}
