package PridaNex;

/** SQL text and its parameters, as given to Context2.prepare. */
public class Statement {
  private final String sql;

  public Statement(String sql, Object parameters, Object options, Object owner) {
    this.sql = sql;
  }

  public String getSql() {
    return sql;
  }
}
