package PridaNex;

/** A logger that writes nothing, used where no session logs. */
public class NullLogger implements Logger2 {
  @Override
  public void log(String message, LogLevel level) {
  }
}
