package PridaNex;

/** Values an operation keeps on its connection for the operations that follow. */
public class SessionAttributes {
  private final DriverConnection connection;

  private SessionAttributes(DriverConnection connection) {
    this.connection = connection;
  }

  public static void put(DriverConnection connection, String name, Object value) {
    connection.getSettings().getAttributes().put("session:" + name, value);
  }

  public static Object get(DriverConnection connection, String name) {
    return connection.getSettings().getAttributes().get("session:" + name);
  }

  public static SessionAttributes forContext(RequestContext context) {
    return new SessionAttributes((DriverConnection) context.getObject("connection"));
  }

  public void remove(String name) {
    connection.getSettings().getAttributes().remove("session:" + name);
  }
}
