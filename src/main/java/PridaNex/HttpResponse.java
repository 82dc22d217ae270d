package PridaNex;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A row of named values: the settings of a request, a row of an API answer, or the result row of an
 * operation. Names are case-insensitive. Committing the row hands it to the request it belongs to.
 */
public class HttpResponse {
  private final LinkedHashMap<String, String> values = new LinkedHashMap<String, String>();
  private final Hashtable<String, Object> objects = new Hashtable<String, Object>();
  private final Map<String, String> names = new HashMap<String, String>();
  private final RequestContext owner;

  public HttpResponse(RequestContext owner) {
    this.owner = owner;
  }

  public String get(String name) {
    String key = names.get(name.toLowerCase());
    return key == null ? null : values.get(key);
  }

  public String getValue(String name) {
    return get(name);
  }

  public void set(String name, String value) {
    String key = names.get(name.toLowerCase());
    if (key == null) {
      names.put(name.toLowerCase(), name);
      key = name;
    }
    values.put(key, value);
  }

  public void put(String name, String value) {
    set(name, value);
  }

  public Object getObject(String name) {
    return objects.get(name.toLowerCase());
  }

  public void setObject(String name, Object value) {
    objects.put(name.toLowerCase(), value);
  }

  /** The values by name, in the order they were first set. */
  public HashMap<String, String> getValues() {
    return new LinkedHashMap<String, String>(values);
  }

  /** Removes the named column, or every column for "*". */
  public void removeColumns(String name) {
    if ("*".equals(name)) {
      values.clear();
      names.clear();
    } else {
      String key = names.remove(name.toLowerCase());
      if (key != null) {
        values.remove(key);
      }
    }
  }

  /** Hands this row to the request as a result row. */
  public void commit() throws ConnectorException {
    owner.commitRow();
  }

  public void flush() throws ConnectorException {
    commit();
  }
}
