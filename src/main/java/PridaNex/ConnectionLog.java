package PridaNex;

/** The request log of a connection: the exchanged data, written to its Logfile. */
public class ConnectionLog {
  private final ConnectionSettings settings;

  public ConnectionLog(ConnectionSettings settings) {
    this.settings = settings;
  }

  public void write(int level, LogType type, String message) {
    settings.log(level, LogSources.DDL, type + ": " + message);
  }
}
