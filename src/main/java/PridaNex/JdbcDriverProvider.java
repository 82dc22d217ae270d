package PridaNex;

/** A provider of a JDBC driver, named by its driver class. */
public abstract class JdbcDriverProvider implements DriverProvider {
  public abstract String getDriverClassName();

  public abstract DriverProvider newInstance();
}
