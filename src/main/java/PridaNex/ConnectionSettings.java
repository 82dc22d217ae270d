package PridaNex;

import java.io.FileWriter;
import java.io.IOException;
import java.util.Map;
import java.util.TreeMap;

/**
 * The settings of one connection, read from a connection string (Name=Value;Name=Value ...): APIKey,
 * OAuthAccessToken, DataCenter, TransactionalAPIKey, PageSize, Schema, MaxThreads, Logfile ...
 */
public class ConnectionSettings implements Session {
  private final TreeMap<String, String> properties = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);
  private final TreeMap<String, Object> attributes = new TreeMap<String, Object>(String.CASE_INSENSITIVE_ORDER);

  public ConnectionSettings(String connectionString) {
    for (String part : StringUtils.split(connectionString, true, ';')) {
      int eq = part.indexOf('=');
      if (eq > 0) {
        properties.put(part.substring(0, eq).trim(), part.substring(eq + 1).trim());
      }
    }
  }

  @Override
  public String resolveProperty(String key) {
    return properties.get(key);
  }

  public void setProperty(String key, String value) {
    properties.put(key, value);
  }

  public int getInt(String key, int defValue) {
    return StringUtils.toInt(properties.get(key), defValue);
  }

  @Override
  public String getLocation() {
    return ApiRegistry.CATALOG;
  }

  @Override
  public String getProfile() {
    return StringUtils.coalesce(properties.get("Schema"), "Marketing");
  }

  /** Values kept for the life of the connection (the tables listed from the API, attributes of the session). */
  public Map<String, Object> getAttributes() {
    return attributes;
  }

  /** Writes the line to the Logfile when its level is within the Verbosity (1 by default). */
  @Override
  public void log(int level, LogSources source, String message) {
    String file = properties.get("Logfile");
    if (!StringUtils.isNullOrEmpty(file) && level <= getInt("Verbosity", 1)) {
      synchronized (this) {
        try (FileWriter w = new FileWriter(file, true)) {
          w.write(java.time.LocalDateTime.now() + " [" + source + "] " + message + System.lineSeparator());
        } catch (IOException e) {
          // a log that cannot be written does not stop the request
        }
      }
    }
  }
}
