/*
 * Runs a DROP TABLE command. It builds a Statement from the command text and parameters, prepares
 * it against the context and executes it. When ResetSchemaCacheOnDDL is on, it then clears the
 * schema cache.
 */
package PridaNex;

class DropTableStatement extends SqlCommand
{

	@Override
	public Result execute()
			throws Exception
	{
		Statement statement = new Statement(commandText, commandParameters, null, null);
		Context2 ic = getContext();
		preparedQuery = prepare(ic, statement);
		Result result = ic.execute(preparedQuery, queryParameters, executionOptions);
		// A failed cache reset is logged at level 3 and does not fail the drop; the execution
		// result is still returned.
		if(connection.getBoolean(ProviderProperty.ResetSchemaCacheOnDDL, false))
			try
			{
				resetSchemaCache();
			}
			catch(Exception exception)
			{
				connection.log(3, LogSources.DDL, "Resetting cache in DROP TABLE statement is failed. Error: " + StringUtils.getMessage(exception));
			}
		return result;
	}

	@Override
	public void validate()
			throws Exception
	{
		super.validate();
		// DROP permission is checked only when permission checking is enabled, and only after the
		// base validation has passed.
		if(checkPermissions)
			checkPermission(1, "DROP");
	}
}
