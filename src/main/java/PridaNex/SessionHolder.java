package PridaNex;

import java.util.Hashtable;

/**
 * Holds the connection, request and state shared by its subclasses.
 */
public abstract class SessionHolder implements Initializable, ProviderComponent {
  protected ProviderConnection connection;
  protected ResourceReader provider;
  protected RequestContext request;
  protected Object state;
  protected Hashtable parameters;


  protected SessionHolder(ResourceReader provider, RequestContext request, Object state, Hashtable parameters) {
    this.request   = request;
    this.state     = state;
    this.parameters = parameters;
    this.provider = provider;
   this.connection = this.provider.getConnection();
  }

  public ProviderConnection getConnection() {
    return this.connection;
  }


}
