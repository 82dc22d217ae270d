package PridaNex;

/** Options of a sub-query run by QueryExecutor: the time it may take. */
public class ExecutionOptions {
  int timeout;
}
