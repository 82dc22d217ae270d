package PridaNex;

/** The logger of a RuntimeContext. */
public interface Logger {
}
