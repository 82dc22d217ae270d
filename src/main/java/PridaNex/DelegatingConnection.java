package PridaNex;

public abstract class DelegatingConnection implements Disposable, Context2 {


  protected Context2 delegate = null;

  protected Session context;

  public DelegatingConnection(Session context, Context2 delegate) {
    this.context = context;
    this.delegate = delegate;
  }

  // connection

  @Override
  public boolean getAutoCommit() throws Exception {
    if (delegate != null)
      return delegate.getAutoCommit();
    return true;
  }

  @Override
  public void setAutoCommit(boolean autoCommit) throws Exception {
    if (delegate != null)
      delegate.setAutoCommit(autoCommit);
  }

  @Override
  public void commit() throws Exception {
    if (delegate != null)
      delegate.commit();
  }

  @Override
  public void rollback() throws Exception {
    if (delegate != null)
      delegate.rollback();
  }

  @Override
  public void startTransaction() throws Exception {
    if (delegate != null)
      delegate.startTransaction();
  }

  @Override
  public void setTransactionIsolation(int level) throws Exception {
    if (delegate != null)
      delegate.setTransactionIsolation(level);
  }

  @Override
  public void open() throws Exception {
    // intentionally empty
  }

  // meta-data calls

  @Override
  public CatalogInfo[] getCatalogs() throws Exception {
    if (delegate != null)
      return delegate.getCatalogs();
    return new CatalogInfo[0];
  }

  @Override
  public TypeInfo[] getTypeInfo(String type) throws Exception {
    if (delegate != null)
      return delegate.getTypeInfo(type);
    return new TypeInfo[0];
  }

  @Override
  public TableInfo[] getTables(String catalog, String schemaPattern, String tableNamePattern, String[] types) throws Exception {
    if (delegate != null)
      return delegate.getTables(catalog, schemaPattern, tableNamePattern, types);
    return new TableInfo[0];
  }

  @Override
  public ColumnMetadata[] getColumns(String catalog, String schemaPattern, String tableName, String columnNamePattern) throws Exception {
    if (delegate != null)
      return delegate.getColumns(catalog, schemaPattern, tableName, columnNamePattern);
    return new ColumnMetadata[0];
  }

  @Override
  public PrimaryKeyInfo[] getPrimaryKeys(String catalog, String schemaPattern, String tableName) throws Exception {
    if (delegate != null)
      return delegate.getPrimaryKeys(catalog, schemaPattern, tableName);
    return new PrimaryKeyInfo[0];
  }

  @Override
  public ColumnMeta[] getKeyColumns(String catalog, String schemaPattern, String tableName) throws Exception {
    if (delegate != null)
      return delegate.getKeyColumns(catalog, schemaPattern, tableName);
    return null;
  }

  @Override
  public RowIdentifierInfo[] getBestRowIdentifier(String catalog, String schemaPattern, String tableName, int scope) throws Exception {
    if (delegate != null)
      return delegate.getBestRowIdentifier(catalog, schemaPattern, tableName, scope);
    return null;
  }

  @Override
  public OperationDefinition[] getTableOperations(String catalog, String schemaPattern, String tableNamePattern) throws Exception {
    if (delegate != null)
      return delegate.getTableOperations(catalog, schemaPattern, tableNamePattern);
    return new OperationDefinition[0];
  }

  @Override
  public ParamDefinition[] getTableOperationParams(String catalog, String schemaPattern, String tableName) throws Exception {
    if (delegate != null)
      return delegate.getTableOperationParams(catalog, schemaPattern, tableName);
    return new ParamDefinition[0];
  }

  @Override
  public OperationDefinition[] getProcedures(String catalog, String schemaPattern, String procedureNamePattern) throws Exception {
    if (delegate != null)
      return delegate.getProcedures(catalog, schemaPattern, procedureNamePattern);
    return new OperationDefinition[0];
  }

  @Override
  public ParamDefinition[] getProcedureParams(String catalog, String schemaPattern, String procedureName) throws Exception {
    if (delegate != null)
      return delegate.getProcedureParams(catalog, schemaPattern, procedureName);
    return new ParamDefinition[0];
  }

  // execution

  @Override
  public Request prepare(Statement command) throws Exception {
    if (delegate != null)
      return delegate.prepare(command);
    return null;
  }

  @Override
  public ResultDescriptor describe(Request request) throws Exception {
    if (delegate != null)
      return delegate.describe(request);
    return null;
  }

  @Override
  public Result execute(Request request, ResizableList params, int timeout) throws Exception {
    if (delegate != null)
      return delegate.execute(request, params, timeout);
    return null;
  }

  @Override
  public void close() throws Exception {
    if (delegate != null)
      delegate.close();
  }

  @Override
  public void cancel() throws Exception {
    if (delegate != null)
      delegate.cancel();
  }

  @Override
  public void reset() throws Exception {
    if (delegate != null)
      delegate.reset();
  }

  @Override
  public Context2 getDelegate() throws Exception {
    return delegate;
  }

  @Override
  public void closeRequest( Request request) throws Exception {
      if (delegate != null)
        delegate.closeRequest(request);
  }

  @Override
  public void dispose() throws Exception {
    if (delegate instanceof Disposable) {
      ((Disposable)delegate).dispose();
    }
  }

}
