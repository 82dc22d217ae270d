package PridaNex;

import java.util.HashSet;
import java.util.Set;

/** The tables whose column types the connector maps. */
public class TypeMapper {
  private static final Set<String> SUPPORTED = new HashSet<String>();

  public static void register(String tableName) {
    SUPPORTED.add(tableName.toLowerCase());
  }

  public static boolean isSupported(String catalog, String schema, String tableName) {
    return tableName != null && SUPPORTED.contains(tableName.toLowerCase());
  }
}
