package PridaNex;

/** The parts of the product a log line comes from. */
public enum LogSources {
  DDL, SQL
}
