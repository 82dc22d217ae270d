package PridaNex;

/** Area an error comes from. */
public enum ErrorCategory {
  DATA_SOURCE, HTTP, METADATA, SQL, OAUTH
}
