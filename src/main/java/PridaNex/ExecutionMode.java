package PridaNex;

/** How a connection runs requests: one page after the other, or its pages and lookups side by side. */
public enum ExecutionMode {
  SEQUENTIAL, CONCURRENT
}
