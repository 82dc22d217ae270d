package PridaNex;

import java.math.BigDecimal;
import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

/** Builds a JSON document from values put at paths such as /json/a/b, json/key or /json/a[0]/b. */
public class JsonBuilder {
  private final JSONObject root = new JSONObject();

  public void put(String path, String value, int type) throws ConnectorException {
    String[] steps = StringUtils.split(path.replaceFirst("^/?json/?", ""), "/");
    Object node = root;
    for (int i = 0; i < steps.length; i++) {
      boolean last = i == steps.length - 1;
      String step = steps[i];
      int bracket = step.indexOf('[');
      String name = bracket < 0 ? step : step.substring(0, bracket);
      JSONObject object = (JSONObject) node;
      if (bracket < 0) {
        if (last) {
          object.put(name, convert(value, type));
        } else {
          node = object.has(name) ? object.get(name) : new JSONObject();
          object.put(name, node);
        }
      } else {
        int index = Integer.parseInt(step.substring(bracket + 1, step.indexOf(']')));
        JSONArray array = object.has(name) ? object.getJSONArray(name) : new JSONArray();
        object.put(name, array);
        if (last) {
          array.put(index, convert(value, type == JsonType.ARRAY ? JsonType.RAW : type));
        } else {
          node = index < array.length() && array.get(index) instanceof JSONObject ? array.get(index) : new JSONObject();
          array.put(index, node);
        }
      }
    }
  }

  public void add(String path, String value, int type) throws ConnectorException {
    put(path, value, type);
  }

  private static Object convert(String value, int type) throws ConnectorException {
    if (value == null) {
      return JSONObject.NULL;
    }
    switch (type) {
      case JsonType.NUMBER:
        try {
          return new BigDecimal(value.trim());
        } catch (NumberFormatException e) {
          return value;
        }
      case JsonType.BOOLEAN:
        return StringUtils.toBoolean(value, false);
      case JsonType.ARRAY:
        JSONArray items = new JSONArray();
        for (String item : StringUtils.split(value, true, ',')) {
          items.put(item);
        }
        return items;
      case JsonType.RAW:
        try {
          return new JSONTokener(value).nextValue();
        } catch (RuntimeException e) {
          throw ErrorFactory2.create(393217, ErrorCategory.SQL, "The value [{0}] is not valid JSON.", new Object[] {value});
        }
      default:
        return value;
    }
  }

  @Override
  public String toString() {
    return root.toString();
  }
}
