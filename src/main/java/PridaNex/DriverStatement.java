package PridaNex;

import java.util.TreeMap;

/** The statement an operation runs for, with the hints the query evaluation left for it. */
public class DriverStatement {
  private final TreeMap<String, String> properties = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);

  public String getProperty(String name) {
    return properties.get(name);
  }

  public void set(String name, String value) {
    properties.put(name, value);
  }
}
