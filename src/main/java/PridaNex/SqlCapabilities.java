package PridaNex;

/** The SQL the engine takes: the operators and clauses its statements may use. */
public class SqlCapabilities {
  public static final String[] DEFAULT_CRITERIA = {
    "=", "<>", "<", ">", "<=", ">=", "IN", "LIKE", "IS NULL", "AND", "OR", "NOT", "ORDER BY", "LIMIT", "OFFSET", "COUNT"
  };
}
