package PridaNex;

/** ProviderConnection under the names the connection parameters use. */
public class ConnectionConfig extends ProviderConnection {
  public ConnectionConfig(ConnectionSettings settings, Context2 context) {
    super(settings, context);
  }

  public String getSetting(String name) {
    return getProperty(name);
  }
}
