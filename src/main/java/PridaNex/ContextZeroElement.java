package PridaNex;

/** A constructed context-specific [0] element (TSTInfo tsa). */
class ContextZeroElement extends Asn1Node {
  ContextZeroElement() {
    tag = 160;
  }
}
