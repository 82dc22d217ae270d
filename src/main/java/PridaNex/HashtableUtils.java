package PridaNex;

import java.util.Hashtable;

/** Typed access to a Hashtable keyed by strings. */
class HashtableUtils {
  static void put(Hashtable table, String key, Object value) {
    table.put(key, value);
  }

  static Object get(Hashtable table, String key) {
    return table.get(key);
  }
}
