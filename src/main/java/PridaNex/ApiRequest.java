package PridaNex;

/** The kind of an API request handed to RequestContext.send, with the verb it takes by default. */
public abstract class ApiRequest {
  private final CommandType type;
  private final String method;

  protected ApiRequest(CommandType type, String method) {
    this.type = type;
    this.method = method;
  }

  public CommandType getType() {
    return type;
  }

  public String getMethod() {
    return method;
  }
}
