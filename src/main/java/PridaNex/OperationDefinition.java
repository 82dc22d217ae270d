package PridaNex;

/** A row of Context2.getProcedures / getTableOperations: one stored procedure or operation. */
public class OperationDefinition {
}
