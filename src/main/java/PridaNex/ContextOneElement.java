package PridaNex;

/** A constructed context-specific [1] element (TSTInfo extensions). */
class ContextOneElement extends Asn1Node {
  ContextOneElement() {
    tag = 161;
  }
}
