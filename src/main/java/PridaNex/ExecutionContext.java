package PridaNex;

/** A context made by RuntimeContext.createContext. */
public interface ExecutionContext {
}
