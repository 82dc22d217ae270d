package PridaNex;

/** The kind of a registry entry. */
public interface EntryType {
}
