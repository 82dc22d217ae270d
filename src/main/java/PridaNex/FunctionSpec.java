package PridaNex;

import java.util.List;

/** The parsed call of a function: its name and arguments. */
public class FunctionSpec extends SelectTerm {
  private final List<AbstractRecord> arguments;

  public FunctionSpec(String name, String alias, List<AbstractRecord> arguments) {
    super(name, alias, null);
    this.arguments = arguments;
  }

  public List<AbstractRecord> getArguments() {
    return arguments;
  }
}
