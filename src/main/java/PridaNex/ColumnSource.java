package PridaNex;

interface ColumnSource {
    boolean isReady();
    Object getValueAt(tob record, int index) throws Exception;
    String getColumnName(tob record) throws Exception;
    vmb getDataSource() throws Exception;
}
