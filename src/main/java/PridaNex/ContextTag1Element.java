package PridaNex;

/** A context-specific [1] element; its tag is given when it is parsed. */
class ContextTag1Element extends Asn1Node {}
