package PridaNex;

/** Receives every log line as it is logged. */
interface LogListener {
  void onMessage(String message, int level);
}
