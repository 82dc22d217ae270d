package PridaNex;

/** A three-valued truth value of SQL. */
public enum LogicValue {
  TRUE, FALSE, UNKNOWN;

  public LogicValue and(LogicValue other) {
    if (this == FALSE || other == FALSE)
      return FALSE;
    return this == TRUE && other == TRUE ? TRUE : UNKNOWN;
  }

  public LogicValue not() {
    return this == UNKNOWN ? UNKNOWN : this == TRUE ? FALSE : TRUE;
  }
}
