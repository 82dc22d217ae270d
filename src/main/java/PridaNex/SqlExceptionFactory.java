package PridaNex;

import java.sql.SQLException;

/**
 * Interface for a factory used to create an SQLException from a context containing 
 * information about an error. 
 */
public interface SqlExceptionFactory {

	/**
	 * Creates an SQLException based on the given context.
	 * 
	 * @param ctx a context containing information about an exception
	 * @return the created exception
	 */
	public SQLException createException(DatabaseContext ctx);
}
