package PridaNex;

/** LISTTABLECOLUMNS: a row per column of the table named by the input "table". */
public class ColumnSchemaProvider implements RequestHandler {
  @Override
  public void execute(RequestContext context) throws DriverException {
    TableMetadata metadata = ApiRegistry.getTableMetadata(context, null, null, context.getInput("table"));
    for (int i = 0; i < metadata.getColumnCount(); i++) {
      ColumnInfo c = metadata.getColumnAt(i);
      context.setColumn("ColumnName", c.getName());
      context.setColumn("DataType", String.valueOf(c.getDataType()));
      context.setColumn("IsKey", String.valueOf(c.isKey()));
      context.setColumn("IsReadOnly", String.valueOf(c.isReadOnly()));
      context.commitRow();
    }
  }

  @Override
  public String getName() {
    return "LISTTABLECOLUMNS";
  }
}
