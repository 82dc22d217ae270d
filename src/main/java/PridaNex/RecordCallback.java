package PridaNex;

/** Takes the log lines of a custom (CUSTOM://) log. */
interface RecordCallback {
  void accept(int level, String message);
}
