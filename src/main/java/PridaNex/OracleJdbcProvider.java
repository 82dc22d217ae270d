/*
 * Supplies the Oracle JDBC driver class name and creates new instances of this provider.
 */
package PridaNex;

class OracleJdbcProvider extends JdbcDriverProvider
{

	@Override
	public String getDriverClassName()
	{
		return "oracle.jdbc.driver.OracleDriver";
	}

	@Override
	public DriverProvider newInstance()
	{
		return new OracleJdbcProvider();
	}
}
