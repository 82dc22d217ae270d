package PridaNex;

/** The mode a RuntimeContext runs in. */
public interface RunMode {
}
