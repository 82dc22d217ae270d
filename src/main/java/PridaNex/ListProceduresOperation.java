package PridaNex;

/** LISTPROCEDURES: a row per stored procedure. */
public class ListProceduresOperation implements RequestHandler {
  @Override
  public void execute(RequestContext context) throws DriverException {
    for (OperationDefinition p : ApiRegistry.getProcedures()) {
      context.setColumn("ProcedureName", p.getName());
      context.commitRow();
    }
  }

  @Override
  public String getName() {
    return "LISTPROCEDURES";
  }
}
