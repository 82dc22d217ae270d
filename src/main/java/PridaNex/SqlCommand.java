package PridaNex;

/** A SQL command on a connection: its text and parameters, the context it runs on, its checks. */
public abstract class SqlCommand {
  protected Session connection;
  protected Context2 context;
  protected String commandText;
  protected ResizableList commandParameters;
  protected ResizableList queryParameters;
  protected Request preparedQuery;
  protected int executionOptions;
  protected boolean checkPermissions;

  public void init(Session connection, Context2 context, String commandText, ResizableList parameters, int timeout,
      boolean checkPermissions) {
    this.connection = connection;
    this.context = context;
    this.commandText = commandText;
    this.commandParameters = parameters;
    this.queryParameters = parameters;
    this.executionOptions = timeout;
    this.checkPermissions = checkPermissions;
  }

  public abstract Result execute() throws Exception;

  public void validate() throws Exception {
    if (StringUtils.isNullOrEmpty(commandText))
      throw new ConnectorException(ErrorCategory.SQL, 0, "The command text is empty.", null);
  }

  public Context2 getContext() {
    return context;
  }

  protected Request prepare(Context2 context, Statement statement) throws Exception {
    return context.prepare(statement);
  }

  /** Refuses an operation that needs write access (level 1 and up) on a read-only connection. */
  protected void checkPermission(int level, String operation) throws Exception {
    if (level >= 1 && connection.getBoolean(ProviderProperty.ReadOnly, false))
      throw new ConnectorException(ErrorCategory.SQL, 0, operation + " is not permitted: the connection is read-only.", null);
  }

  /** Drops the cached schema of the connection context. */
  protected void resetSchemaCache() throws Exception {
    getContext().reset();
  }
}
