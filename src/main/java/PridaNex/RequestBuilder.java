package PridaNex;

/** ResponseHandler under the name the id resolver uses. */
public interface RequestBuilder extends ResponseHandler {
}
