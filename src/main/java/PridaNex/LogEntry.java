package PridaNex;

/** A log line waiting for its writer. */
class LogEntry {
  final int level;
  final String message;

  LogEntry(int level, String message) {
    this.level = level;
    this.message = message;
  }
}
