package PridaNex;

/** Base type of the exchange handlers; no member of it is called. */
public interface HandlerBase {
}
