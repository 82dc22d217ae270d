package PridaNex;

/** The request log line kinds under the name the data source uses. */
public class LogTypes {
  public static final LogType REQUEST = LogType.REQUEST;
}
