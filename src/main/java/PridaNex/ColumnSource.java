/*
 * Defines how a result record's column value and column name are read, plus a readiness check and
 * the column's execution scope.
 */
package PridaNex;

interface ColumnSource {
    boolean isReady();
    Object getValueAt(Result record, int index) throws Exception;
    String getColumnName(Result record) throws Exception;
    ExecutionScope getDataSource() throws Exception;
}
