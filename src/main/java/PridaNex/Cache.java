package PridaNex;

/** The cache of a RuntimeContext. */
public interface Cache {
}
