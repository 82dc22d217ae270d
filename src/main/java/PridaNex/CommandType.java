package PridaNex;

/** The kind of API request an operation sends. */
public enum CommandType {
  SELECT, INSERT, UPDATE, DELETE, SP
}
