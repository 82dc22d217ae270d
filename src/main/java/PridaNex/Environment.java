package PridaNex;

/** The environment of a RuntimeContext. */
public interface Environment {
}
