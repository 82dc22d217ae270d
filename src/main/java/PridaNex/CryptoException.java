package PridaNex;

import java.security.GeneralSecurityException;

/** Checked error of a cryptographic operation (bad key, bad parameters, refused data). */
public class CryptoException extends GeneralSecurityException {
  public CryptoException(String message) {
    super(message);
  }

  public CryptoException(Throwable cause) {
    super(cause);
  }
}
