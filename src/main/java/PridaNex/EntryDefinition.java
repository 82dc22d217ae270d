package PridaNex;

/** The definition of a registry entry. */
public interface EntryDefinition {
}
