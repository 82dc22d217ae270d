package PridaNex;

/** Receives the errors, status and server certificates of a ControlChannel. */
interface ControlListener {
  void onError(int code, String description);

  void onStatus(String host, int port, String message);

  void onServerCertificate(String host, int port, byte[] certificate, String first, String second, String third, boolean[] accept);
}
