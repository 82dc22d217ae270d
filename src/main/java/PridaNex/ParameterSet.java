package PridaNex;

/** HttpResponse under the name the connection parameters use. */
public class ParameterSet extends HttpResponse {
  public ParameterSet(RequestContext owner) {
    super(owner);
  }

  public void addParameter(String name, String value) {
    set(name, value);
  }
}
