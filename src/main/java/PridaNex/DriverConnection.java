package PridaNex;

/** The connection object handed to operations, under the name the select handler uses. */
public class DriverConnection extends ConnectionConfig {
  public DriverConnection(ConnectionSettings settings, Context2 context) {
    super(settings, context);
  }
}
