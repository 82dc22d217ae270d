package PridaNex;

/** A connection's settings and log, as the statements read them. */
public interface Session {
  /** The value of a connection property, or null when it is not set. */
  String resolveProperty(String key);

  /** The registry entry of a type; a session keeps no registry unless it says so. */
  default RegistryEntry lookupEntry(EntryType type) {
    return null;
  }

  default boolean getBoolean(ProviderProperty property, boolean defValue) {
    String value = resolveProperty(property.name());
    return StringUtils.isNullOrEmpty(value) ? defValue : Boolean.parseBoolean(value.trim());
  }

  void log(int level, LogSources source, String message);
}
