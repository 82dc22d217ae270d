package PridaNex;

/** The level of a log line, with the number Session.log takes. */
public enum LogLevel {
  WARNING(2);

  public final int code;

  LogLevel(int code) {
    this.code = code;
  }
}
