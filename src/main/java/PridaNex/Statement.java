package PridaNex;

/** SQL text and its parameters, as given to Context2.prepare. */
public class Statement {
  private final String sql;
  private final Object parameters;

  public Statement(String sql, Object parameters, Object options, Object owner) {
    this.sql = sql;
    this.parameters = parameters;
  }

  public String getSql() {
    return sql;
  }

  public Object getParameters() {
    return parameters;
  }
}
