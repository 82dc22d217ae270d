package PridaNex;

/** Why a query evaluation refuses a clause. */
public enum ErrorKind {
  Unsupported
}
