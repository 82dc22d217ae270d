package PridaNex;

/** An entry of the registry, looked up by Session.lookupEntry. */
public interface RegistryEntry {
}
