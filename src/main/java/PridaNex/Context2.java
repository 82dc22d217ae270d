package PridaNex;

/** A connection context: transactions, metadata, and preparing and running requests. */
public interface Context2 {
  boolean getAutoCommit() throws Exception;

  void setAutoCommit(boolean autoCommit) throws Exception;

  void commit() throws Exception;

  void rollback() throws Exception;

  void startTransaction() throws Exception;

  void setTransactionIsolation(int level) throws Exception;

  void open() throws Exception;

  CatalogInfo[] getCatalogs() throws Exception;

  TypeInfo[] getTypeInfo(String type) throws Exception;

  TableInfo[] getTables(String catalog, String schemaPattern, String tableNamePattern, String[] types) throws Exception;

  ColumnMetadata[] getColumns(String catalog, String schemaPattern, String tableName, String columnNamePattern) throws Exception;

  PrimaryKeyInfo[] getPrimaryKeys(String catalog, String schemaPattern, String tableName) throws Exception;

  ColumnMeta[] getKeyColumns(String catalog, String schemaPattern, String tableName) throws Exception;

  RowIdentifierInfo[] getBestRowIdentifier(String catalog, String schemaPattern, String tableName, int scope) throws Exception;

  OperationDefinition[] getTableOperations(String catalog, String schemaPattern, String tableNamePattern) throws Exception;

  ParamDefinition[] getTableOperationParams(String catalog, String schemaPattern, String tableName) throws Exception;

  OperationDefinition[] getProcedures(String catalog, String schemaPattern, String procedureNamePattern) throws Exception;

  ParamDefinition[] getProcedureParams(String catalog, String schemaPattern, String procedureName) throws Exception;

  Request prepare(Statement command) throws Exception;

  ResultDescriptor describe(Request request) throws Exception;

  Result execute(Request request, ResizableList params, int timeout) throws Exception;

  void close() throws Exception;

  void cancel() throws Exception;

  void reset() throws Exception;

  Context2 getDelegate() throws Exception;

  void closeRequest(Request request) throws Exception;
}
