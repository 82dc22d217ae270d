package PridaNex;

/** Something that holds resources until it is disposed. */
public interface Disposable {
  void dispose() throws Exception;
}
