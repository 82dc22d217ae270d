/*
 * Holds configuration parameters in a tree of a root, named groups and parameter leaves, and
 * serves it to Swing through TreeModel. Besides the tree, it offers a flat row numbering: each
 * group takes one row, followed by rows for its parameters only when it is not collapsed. getNode,
 * indexOfName, getValue, setValue and setCollapsed all use that numbering, so collapsing a group
 * shifts the rows after it. setValue encrypts plain strings before storing them. getValue decrypts
 * them and masks values flagged as masked.
 */
package PridaNex;

import java.util.ArrayList;
import java.util.List;

import javax.swing.event.EventListenerList;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

public class ParameterTreeModel implements TreeModel {
  private ParameterTreeModel.RootNode root = null;
  private EventListenerList listeners = new EventListenerList();

  public ParameterTreeModel() {
    this.root = new ParameterTreeModel.RootNode();
  }

  public void addParameter(String group, String name, String prop, String type, Object value, Object defValue, boolean readOnly, boolean masked, boolean isAdvanced) {
    ParameterTreeModel.GroupNode g = null;
    // Group names match ignoring case, so parameters added under "Net" and "net" land in one
    // group.
    for (ParameterTreeModel.GroupNode node : this.root.groups) {
      if (group.equalsIgnoreCase(node.name)) {
        g = node;
      }
    }
    // An unknown group is appended, so groups keep the order in which they were first used.
    if (g == null) {
      g = new ParameterTreeModel.GroupNode(group);
      this.root.groups.add(g);
    }
    // Parameters are appended without checking for an existing key, so duplicate keys are kept.
    g.params.add(new ParameterTreeModel.ParamNode(name, prop, type, value, defValue, readOnly, masked, isAdvanced));
  }

  @Override
  public Object getRoot() {
    return this.root;
  }

  @Override
  public Object getChild(Object parent, int index) {
    // Root children are groups and group children are parameters; any other parent has no
    // children.
    if (parent instanceof ParameterTreeModel.RootNode) {
      return ((ParameterTreeModel.RootNode)parent).groups.get(index);
    }
    if (parent instanceof ParameterTreeModel.GroupNode) {
      return ((ParameterTreeModel.GroupNode)parent).params.get(index);
    }
    return null;
  }

  @Override
  public int getChildCount(Object parent) {
    if (parent instanceof ParameterTreeModel.RootNode)
      return ((ParameterTreeModel.RootNode)parent).groups.size();
    if (parent instanceof ParameterTreeModel.GroupNode) {
      return ((ParameterTreeModel.GroupNode)parent).params.size();
    }
    return 0;
  }

  @Override
  public boolean isLeaf(Object node) {
    return node instanceof ParameterTreeModel.ParamNode;
  }

  @Override
  public void valueForPathChanged(TreePath path, Object newValue) {}

  @Override
  public int getIndexOfChild(Object parent, Object child) {
    if (parent instanceof ParameterTreeModel.RootNode)
      return ((ParameterTreeModel.RootNode)parent).groups.indexOf(child);
    if (parent instanceof ParameterTreeModel.GroupNode)
      return ((ParameterTreeModel.GroupNode)parent).params.indexOf(child);
    return -1;
  }

  @Override
  public void addTreeModelListener(TreeModelListener l) {
    this.listeners.add(TreeModelListener.class, l);
  }

  @Override
  public void removeTreeModelListener(TreeModelListener l) {
    this.listeners.remove(TreeModelListener.class, l);
  }

  // Row index over groups and the parameters of expanded groups
  public int indexOfName(String name) {
    // Starts at -1 so the first row is 0. Both group names and parameter keys are tested, and the
    // last match wins. For example, expanded group A with keys x and y, then group B, gives rows
    // A=0, x=1, y=2, B=3, so "y" returns 2. Returns -1 when nothing matches.
    int index = -1;
    int found = -1;
    for (ParameterTreeModel.GroupNode g : this.root.groups) {
      index++;
      if (StringUtils.matches(g.name, name)) found = index;
      if (!g.collapsed) {
        for (ParameterTreeModel.ParamNode p : g.params) {
          index++;
          if (StringUtils.matches(p.key, name)) found = index;
        }
      }
    }
    return found;
  }

  public Object getValue(int index) {
    Object node = getNode(index);
    if (node instanceof ParameterTreeModel.ParamNode) {
      ParameterTreeModel.ParamNode p = (ParameterTreeModel.ParamNode)node;
      // Only an encrypted string is decrypted; other values pass through unchanged.
      Object result = p.value;

      if (result instanceof String && SecureText.isEncrypted((String)result)) {
        result = SecureText.decrypt((String)result);
      }

      // The mask length comes from the stored value's text, which for an encrypted string is the
      // encrypted form rather than the decrypted one.
      if (p.masked && p.value != null) {
        int i = p.value.toString().length();
        StringBuilder sb = new StringBuilder(i);

        while (i-- > 0) {
          sb.append("*");
        }
        result = sb.toString();
      }

      return result;
    }
    return null;
  }

  public void setValue(int index, Object value) {
    Object node = getNode(index);

    // Plain strings are encrypted first, and the encrypted form is compared with the stored text
    // ignoring case. Only a ParamNode whose text differs is updated; group rows and indices past
    // the last row change nothing.
    if (value instanceof String && !SecureText.isEncrypted((String)value)) {
      value = SecureText.encrypt((String)value);
    }

    if (node instanceof ParameterTreeModel.ParamNode && !StringUtils.equalsIgnoreCase(java.util.Objects.toString(((ParameterTreeModel.ParamNode)node).value, null), java.util.Objects.toString(value, null))) {
      ((ParameterTreeModel.ParamNode)node).value = value;
    }
  }

  public Object getNode(int index) {
    // Walks rows in the same order as indexOfName. Returns null for a negative index or one past
    // the last visible row.
    int i = -1;
    for (ParameterTreeModel.GroupNode g : this.root.groups) {
      i++;
      if (i == index) {
        return g;
      }
      if (!g.collapsed) {
        for (ParameterTreeModel.ParamNode p : g.params) {
          i++;
          if (i == index) {
            return p;
          }
        }
      }
    }
    return null;
  }

  /**
   * Only group rows can collapse; parameter rows and missing indices are ignored.
   */
  public void setCollapsed(int index, boolean collapsed) {
    Object node = getNode(index);
    if (node instanceof ParameterTreeModel.GroupNode) {
      ((ParameterTreeModel.GroupNode)node).collapsed = collapsed;
    }
  }

  /**
   * Keeps the groups in display order; the model changes this list in place.
   */
  class RootNode {
    public List<ParameterTreeModel.GroupNode> groups = new ArrayList<>();

    public RootNode() {}
  }

  /**
   * Groups start expanded, and addParameter fills params.
   */
  public class GroupNode {
    public final String name;
    public List<ParameterTreeModel.ParamNode> params;
    public boolean collapsed;

    public GroupNode(String name) {
      this.name = name;
      this.params = new ArrayList<>();
      this.collapsed = false;
    }

    @Override
    public String toString() {
      return this.name;
    }
  }

  public static class ParamNode {
    /**
     * Choice strings for boolean parameters, with True first.
     */
    public static final String[] BOOLEAN_CHOICES = new String[] { "True", "False" };

    public final String name;

    /**
     * Holds the prop argument. indexOfName matches against this key, while toString shows name.
     */
    public final String key;
    public final String type;
    public final Object defaultValue;
    public final boolean editable;
    public final boolean masked;
    public final boolean advanced;
    public Object value;

    public ParamNode(String name, String prop, String type, Object value, Object defaultValue, boolean readOnly, boolean masked, boolean isAdvanced) {
      this.name = name;
      this.key = prop;
      this.type = type;
      this.value = value;
      this.defaultValue = defaultValue;
      // Stored inverted: a readOnly of true gives an editable of false.
      this.editable = !readOnly;
      this.masked = masked;
      this.advanced = isAdvanced;
    }

    public boolean isBoolean() {
      // The type test ignores case and accepts both "Boolean" and "bool".
      return (StringUtils.equalsIgnoreCase("Boolean", this.type) || StringUtils.equalsIgnoreCase("bool", this.type));
    }

    @Override
    public String toString() {
      return this.name;
    }
  }
}
