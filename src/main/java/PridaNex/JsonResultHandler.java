package PridaNex;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Turns a JSON answer into rows: each item under a repeat element (lists, exact_matches/members, or the root) is a
 * row; the column map names the column each path (/json/<element>/<path>) goes to; paths outside the element
 * (/json/total_items) are read from the root.
 */
public class JsonResultHandler {
  private final RequestContext call;
  private Hashtable<String, String> columnMap = new Hashtable<String, String>();
  private List<String> repeatElements = new ArrayList<String>();
  private boolean allRepeatElementTags;
  private String rootPath;

  public JsonResultHandler(RequestContext call) {
    this.call = call;
  }

  public void setContentType(String contentType) {
  }

  public void setMode(String mode) {
  }

  public void setRelational(boolean relational) {
  }

  public void setRootPath(String rootPath) {
    this.rootPath = rootPath;
  }

  public void setAllRepeatElementTags(boolean all) {
    this.allRepeatElementTags = all;
  }

  public void setColumnMap(Hashtable columnMap) {
    this.columnMap = columnMap;
  }

  public void setSeparator(char separator) {
  }

  public void setRepeatElements(ArrayList elements) {
    this.repeatElements = elements;
  }

  private static String clean(String path) {
    return path.replaceAll("/+", "/").replaceFirst("^/?json(/|$)", "").replaceFirst("/$", "").toLowerCase();
  }

  /** Parses the answer and hands its rows to the request, in order. */
  public void process(String body) throws ConnectorException {
    Object root;
    try {
      root = new JSONTokener(body).nextValue();
    } catch (RuntimeException e) {
      throw ErrorFactory2.create(0, ErrorCategory.HTTP, "Invalid response content received from server.", null);
    }
    for (String element : repeatElements) {
      String path = clean(element);
      Object node = path.isEmpty() ? root : JsonRetriever.find(root, path);
      List<Object> items = new ArrayList<Object>();
      if (node instanceof JSONArray) {
        for (Object item : (JSONArray) node) {
          items.add(item);
        }
      } else if (node instanceof JSONObject) {
        items.add(node);
      }
      String prefix = path.isEmpty() ? "" : path + "/";
      for (Object item : items) {
        HttpResponse row = call.newRow();
        boolean mapped = false;
        for (Map.Entry<String, String> e : columnMap.entrySet()) {
          String key = clean(e.getKey());
          if (!prefix.isEmpty() && key.startsWith(prefix) || prefix.isEmpty() && !key.equals("total_items") && !key.equals("next_cursor")) {
            row.set(e.getValue(), text(JsonRetriever.find(item, key.substring(prefix.length()))));
            mapped = true;
          } else if (key.equals("total_items") || key.equals("next_cursor")) {
            row.set(e.getValue(), text(JsonRetriever.find(root, key)));
          }
        }
        if ((allRepeatElementTags || !mapped) && item instanceof JSONObject) {
          flatten((JSONObject) item, "", row);
        }
        call.deliver(row);
      }
    }
  }

  private static void flatten(JSONObject item, String prefix, HttpResponse row) {
    for (String key : item.keySet()) {
      Object value = item.get(key);
      if (value instanceof JSONObject) {
        flatten((JSONObject) value, prefix + key + "/", row);
      }
      if (row.get(prefix + key) == null) {
        row.set(prefix + key, text(value));
      }
    }
  }

  static String text(Object value) {
    if (value == null || value == JSONObject.NULL) {
      return null;
    }
    if (value instanceof Number) {
      return new java.math.BigDecimal(value.toString()).toPlainString();
    }
    return value.toString();
  }
}
