package PridaNex;

/** Finds the logger of a session. */
public class LogUtils {
  public static Logger2 getLogger(Session session) {
    if (session == null)
      return new NullLogger();
    return (message, level) -> session.log(level.code, LogSources.SQL, message);
  }
}
