package PridaNex;

import java.util.List;

/** FunctionSpec under the name the select handler uses. */
public class FunctionTerm extends FunctionSpec {
  public FunctionTerm(String name, String alias, List<AbstractRecord> arguments) {
    super(name, alias, arguments);
  }
}
