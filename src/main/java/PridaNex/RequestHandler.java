package PridaNex;

/** An operation class: the engine calls execute with the operation's request. */
public interface RequestHandler {
  void execute(RequestContext context) throws DriverException;

  String getName();
}
