package PridaNex;

/** The messageImprint SEQUENCE (hash algorithm and hashed message) of a TSTInfo. */
class AlgorithmElement extends AsnSequence {}
