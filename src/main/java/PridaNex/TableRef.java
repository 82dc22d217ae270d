package PridaNex;

/** A table or stored procedure named by [catalog.][schema.]name. */
public class TableRef {
  private final String catalog;
  private final String schema;
  private final String name;

  public TableRef(String catalog, String schema, String name) {
    this.catalog = catalog;
    this.schema = schema;
    this.name = name;
  }

  public static TableRef resolve(String catalog, String schema, String name) {
    return new TableRef(catalog, schema, name);
  }

  public TableRef build() {
    return this;
  }

  public String getCatalog() {
    return catalog;
  }

  public String getSchema() {
    return schema;
  }

  private String alias;

  public String getAlias() {
    return alias;
  }

  public String getName() {
    return name;
  }

  /** Runs the stored procedure this names on the state's context with the state's parameter values. */
  public void apply(ExecutionState state) throws Exception {
    state.setResult(state.getContext().execute(new Request(this), state.getParameters(), 0));
  }
}
