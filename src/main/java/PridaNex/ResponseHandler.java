package PridaNex;

/** Receives the rows of an API answer, one at a time. */
public interface ResponseHandler {
  void handleResponse(HttpResponse row) throws DriverException;
}
