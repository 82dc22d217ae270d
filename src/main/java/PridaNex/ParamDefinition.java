package PridaNex;

import java.util.Map;
import java.util.TreeMap;

/** A row of Context2.getProcedureParams: one input or output of a stored procedure. */
public class ParamDefinition {
  private final String name;
  private final int type;
  private final boolean output;
  private final TreeMap<String, String> attributes = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);

  public ParamDefinition(String name, int type, boolean output, Map<String, String> attributes) {
    this.name = name;
    this.type = type;
    this.output = output;
    this.attributes.putAll(attributes);
  }

  public String getName() {
    return name;
  }

  /** The java.sql.Types code of the parameter. */
  public int getType() {
    return type;
  }

  public boolean isOutput() {
    return output;
  }

  public String getAttribute(String name) {
    return attributes.get(name);
  }
}
