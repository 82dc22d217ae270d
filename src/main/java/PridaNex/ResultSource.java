package PridaNex;

/** Where the result of a request comes from. */
public interface ResultSource {
  Result execute(Request request) throws Exception;
}
