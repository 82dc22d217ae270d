package PridaNex;

/** What a job log line is about. */
public enum LogCategory {
  MISSING_DATA
}
