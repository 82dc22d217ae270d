package PridaNex;

/** What a request log line holds. */
public enum LogType {
  REQUEST
}
