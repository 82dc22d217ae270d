package PridaNex;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

/** ApiRegistry under the names the stored-procedure handlers use. */
public class PropertyStore extends ApiRegistry {
  public static OperationDefinition getOperation(DriverConnection connection, String name) throws ConnectorException {
    return getProcedure(name);
  }

  public static ParamDefinition[] getParams(RequestContext context, String name) throws ConnectorException {
    OperationDefinition definition = getProcedure(name);
    return definition == null ? new ParamDefinition[0] : definition.getParams();
  }

  public static Map<String, String> getConnectionSettings(RequestContext request) {
    return getTransportOptions(request);
  }

  /** Puts the answer's values under the names of the procedure's result outputs. */
  public static void copyOutputs(HashMap response, Hashtable<String, String> outputs) {
    for (Map.Entry<String, String> e : outputs.entrySet()) {
      if (response.get(e.getValue()) != null) {
        response.put(e.getKey(), response.get(e.getValue()));
      }
    }
  }
}
