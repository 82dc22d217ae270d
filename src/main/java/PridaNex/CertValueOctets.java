package PridaNex;

/** The OCTET STRING of a PKCS#12 CertBag holding an X.509 certificate's DER. */
class CertValueOctets extends OctetStringValue {}
