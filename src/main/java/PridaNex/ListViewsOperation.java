package PridaNex;

/** LISTVIEWS: a row per view of the schema. */
public class ListViewsOperation implements RequestHandler {
  @Override
  public void execute(RequestContext context) throws DriverException {
    for (TableInfo t : ApiRegistry.getSchemaTables()) {
      if (t.getType().equals("VIEW")) {
        context.setColumn("TableName", t.getName());
        context.setColumn("BaseSchemaName", t.getSchema());
        context.setColumn("TableType", t.getType());
        context.commitRow();
      }
    }
  }

  @Override
  public String getName() {
    return "LISTVIEWS";
  }
}
