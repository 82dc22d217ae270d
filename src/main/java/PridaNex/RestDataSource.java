package PridaNex;

/** Base of the operation classes: the request being served, its settings, query and connection. */
public abstract class RestDataSource {
  protected RequestContext currentRequest;
  protected ParameterSet settings;
  protected Query query;
  protected ProviderConnection connection;
  protected DriverConnection session;
  protected HttpResponse output;
  protected TableInfo tableInfo;
  protected String endpointUrl;

  public abstract void initialize(RequestContext request) throws ConnectorException;
}
