package PridaNex;

/** Writes log lines at a level. */
public interface Logger2 {
  void log(String message, LogLevel level);
}
