package PridaNex;

/** The row a ResultHandler is on; no member of it is called. */
interface Row {
}
