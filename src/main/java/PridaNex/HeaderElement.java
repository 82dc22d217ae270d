package PridaNex;

/** The version INTEGER that opens a TSTInfo. */
class HeaderElement extends IntegerElement {}
