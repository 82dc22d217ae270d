package PridaNex;

import static org.junit.jupiter.api.Assertions.*;

import javax.swing.JTree;
import org.junit.jupiter.api.Test;

class ParameterTreeModelTest {
  static ParameterTreeModel model() {
    ParameterTreeModel model = new ParameterTreeModel();
    model.addParameter("Authentication", "API Key", "APIKey", "string", "abc-us6", null, false, true, false);
    model.addParameter("Connection", "Data Center", "DataCenter", "string", null, "us6", false, false, false);
    model.addParameter("authentication", "Use OAuth", "UseOAuth", "bool", "False", "False", true, false, true);
    return model;
  }

  @Test
  void treeListsGroupsAndParameters() {
    ParameterTreeModel model = model();
    JTree tree = new JTree(model);
    tree.expandRow(1);
    Object root = model.getRoot();
    assertEquals(2, model.getChildCount(root));
    Object auth = model.getChild(root, 0);
    Object connection = model.getChild(root, 1);
    assertEquals("Authentication", auth.toString());
    assertEquals(2, model.getChildCount(auth));
    assertEquals("Use OAuth", model.getChild(auth, 1).toString());
    assertFalse(((ParameterTreeModel.ParamNode) model.getChild(auth, 1)).editable); // read-only
    assertTrue(((ParameterTreeModel.ParamNode) model.getChild(auth, 0)).editable);
    assertTrue(model.isLeaf(model.getChild(connection, 0)));
    assertEquals(1, model.getIndexOfChild(root, connection));
    assertEquals(1, model.getIndexOfChild(auth, model.getChild(auth, 1)));
    assertEquals(-1, model.getIndexOfChild(connection, model.getChild(auth, 1)));
    assertEquals(5, tree.getRowCount());
    assertEquals("Connection", tree.getPathForRow(4).getLastPathComponent().toString());
  }

  @Test
  void valuesAreMaskedAndKeptEncrypted() {
    ParameterTreeModel model = model();
    assertEquals("*******", model.getValue(model.indexOfName("apikey")));
    int dataCenter = model.indexOfName("Data*");
    assertEquals(4, dataCenter);
    assertNull(model.getValue(dataCenter));
    model.setValue(dataCenter, "us19");
    ParameterTreeModel.ParamNode node = (ParameterTreeModel.ParamNode) model.getNode(dataCenter);
    assertTrue(SecureText.isEncrypted((String) node.value));
    assertFalse(node.value.toString().contains("us19"));
    assertEquals("us19", model.getValue(dataCenter));
    model.setCollapsed(0, true);
    assertEquals(2, model.indexOfName("DataCenter"));
    assertNull(model.getValue(0));
  }

  @Test
  void jsonEscaperEscapesEveryCharacterJsonNeeds() {
    assertEquals("a\\\"b\\\\c\\/d\\n\\r\\t\\b\\f\\u0001\\u001fé", JsonEscaper.escape("a\"b\\c/d\n\r\t\b\f\u0001\u001fé"));
    assertNull(JsonEscaper.escape(null));
  }
}
