package PridaNex;

/** The OCTET STRING content of a CMS data ContentInfo. */
class EncapsulatedOctets extends OctetStringValue {}
