package PridaNex;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

/** Reads values of a JSON document by path (/json/a/b/); getValue gives the selected value as JSON text. */
public class JsonRetriever {
  private Object root;
  private Object selected;

  public void setJson(boolean json) {
  }

  public void load(String text) throws ConnectorException {
    try {
      root = new JSONTokener(text).nextValue();
    } catch (RuntimeException e) {
      throw ErrorFactory2.create(0, ErrorCategory.HTTP, "Invalid response content received from server.", null);
    }
  }

  public boolean exists(String path) {
    return find(root, path) != null;
  }

  public void select(String path) {
    selected = find(root, path);
  }

  /** The selected value as JSON text: strings keep their quotes. */
  public String getValue() {
    return selected instanceof String ? JSONObject.quote((String) selected) : String.valueOf(selected);
  }

  /** The value at /json/a/b/ (array items by index), or null. */
  static Object find(Object node, String path) {
    for (String step : StringUtils.split(path.replaceFirst("^/?json/?", ""), "/")) {
      if (step.isEmpty()) {
        continue;
      }
      if (node instanceof JSONObject && ((JSONObject) node).has(step)) {
        node = ((JSONObject) node).get(step);
      } else if (node instanceof JSONArray && step.matches("\\d+") && Integer.parseInt(step) < ((JSONArray) node).length()) {
        node = ((JSONArray) node).get(Integer.parseInt(step));
      } else {
        return null;
      }
    }
    return node == JSONObject.NULL ? null : node;
  }
}
