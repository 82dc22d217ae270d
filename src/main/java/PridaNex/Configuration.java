package PridaNex;

/** The configuration of a RuntimeContext. */
public interface Configuration {
}
