package PridaNex;

/** Reads the provider's resources over a connection. */
public interface ResourceReader {
  ProviderConnection getConnection();
}
