package PridaNex;

/** A record handed to a ResultHandler; no member of it is called. */
interface RecordData {
}
