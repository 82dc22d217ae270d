package PridaNex;

/** A status logger handed to a ResultHandler; no member of it is called. */
interface Logger3 {
}
