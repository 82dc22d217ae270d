package PridaNex;

/** LISTPROCEDUREPARAMETERS: a row per input and output of the procedure named by the input "procedure". */
public class ListProcedureParametersOperation implements RequestHandler {
  @Override
  public void execute(RequestContext context) throws DriverException {
    OperationDefinition p = ApiRegistry.getProcedure(context.getInput("procedure"));
    for (ParamDefinition param : p == null ? new ParamDefinition[0] : p.getParams()) {
      context.setColumn("ParameterName", param.getName());
      context.setColumn("DataType", String.valueOf(param.getType()));
      context.setColumn("Direction", param.isOutput() ? "OUTPUT" : "INPUT");
      context.commitRow();
    }
  }

  @Override
  public String getName() {
    return "LISTPROCEDUREPARAMETERS";
  }
}
