package PridaNex;

/** The key of a RuntimeContext option. */
public interface OptionKey {
}
