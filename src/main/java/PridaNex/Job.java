package PridaNex;

/** The job an operation runs in: its log lines go to the connection's log. */
public class Job {
  private final ConnectionSettings settings;

  public Job(ConnectionSettings settings) {
    this.settings = settings;
  }

  public void log(int level, LogCategory category, String message) {
    settings.log(level, LogSources.DDL, category + ": " + message);
  }
}
