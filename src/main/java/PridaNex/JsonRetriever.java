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

  /** The key of the object that equals the name, ignoring case when no key equals it exactly. */
  private static String key(JSONObject object, String name) {
    if (object.has(name)) {
      return name;
    }
    for (String key : object.keySet()) {
      if (key.equalsIgnoreCase(name)) {
        return key;
      }
    }
    return null;
  }

  /** The value at /json/a/b/ (array items by index), or null. */
  static Object find(Object node, String path) {
    for (String step : StringUtils.split(path.replaceFirst("^/?json/?", ""), "/")) {
      if (step.isEmpty()) {
        continue;
      }
      if (node instanceof JSONObject && key((JSONObject) node, step) != null) {
        node = ((JSONObject) node).get(key((JSONObject) node, step));
      } else if (node instanceof JSONArray && step.matches("\\d+") && Integer.parseInt(step) < ((JSONArray) node).length()) {
        node = ((JSONArray) node).get(Integer.parseInt(step));
      } else {
        return null;
      }
    }
    return node == JSONObject.NULL ? null : node;
  }
}
