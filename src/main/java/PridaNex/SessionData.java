package PridaNex;

/** The per-session data of a RuntimeContext. */
public interface SessionData {
}
