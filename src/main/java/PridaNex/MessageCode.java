package PridaNex;

/** The code of a message RuntimeContext.logMessage writes. */
public interface MessageCode {
}
