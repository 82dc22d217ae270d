package PridaNex;

import java.util.Map;
import java.util.TreeMap;

/** A row of Context2.getProcedures: one stored procedure, its attributes and parameters. */
public class OperationDefinition {
  private final String name;
  private final TreeMap<String, String> attributes = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);
  private final ParamDefinition[] params;

  public OperationDefinition(String name, Map<String, String> attributes, ParamDefinition[] params) {
    this.name = name;
    this.attributes.putAll(attributes);
    this.params = params;
  }

  public String getName() {
    return name;
  }

  public String get(String attribute) {
    return attributes.get(attribute);
  }

  public Map<String, String> getAttributes() {
    return attributes;
  }

  public ParamDefinition[] getParams() {
    return params;
  }
}
