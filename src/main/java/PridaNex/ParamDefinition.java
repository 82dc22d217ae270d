package PridaNex;

/** A row of Context2.getProcedureParams / getTableOperationParams: one parameter. */
public class ParamDefinition {
}
