package PridaNex;

/** A context-specific [4] element; its tag is given when it is parsed. */
class ContextTag4Element extends Asn1Node {}
