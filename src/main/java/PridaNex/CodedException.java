/*
 * Passes a reason code, message and optional cause straight to DecodeException.
 */
package PridaNex;

class CodedException extends DecodeException {
  CodedException(int reason, String msg) {
    super(reason, msg);
  }

  CodedException(Throwable cause, int reason, String msg) {
    super(cause, reason, msg);
  }
}
