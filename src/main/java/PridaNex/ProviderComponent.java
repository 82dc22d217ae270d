package PridaNex;

/** A part of the provider that works on a connection. */
public interface ProviderComponent {
  ProviderConnection getConnection();
}
