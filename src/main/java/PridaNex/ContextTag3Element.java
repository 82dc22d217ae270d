package PridaNex;

/** A context-specific [3] element; its tag is given when it is parsed. */
class ContextTag3Element extends Asn1Node {}
