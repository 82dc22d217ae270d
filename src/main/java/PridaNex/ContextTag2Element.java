package PridaNex;

/** A context-specific [2] element; its tag is given when it is parsed. */
class ContextTag2Element extends Asn1Node {}
