package PridaNex;

/** An element node made by a path step: its qualified name, and whether the scope's name test selects it. */
public class SimpleNode extends Node {
  private String name;
  private boolean selected;

  public void setName(String prefix, String localName, ExecutionScope selections) {
    name = StringUtils.isNullOrEmpty(prefix) ? localName : prefix + ":" + localName;
    selected = selections.elements.isEmpty() || selections.elements.contains(name);
  }

  public String getName() {
    return name;
  }

  public boolean isSelected() {
    return selected;
  }
}
