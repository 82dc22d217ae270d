package PridaNex;

/** The registry of a RuntimeContext. */
public interface Registry {
}
