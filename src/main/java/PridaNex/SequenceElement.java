package PridaNex;

/** A SEQUENCE under the name ContentInfoParser uses (TSTInfo accuracy). */
class SequenceElement extends AsnSequence {}
