package PridaNex;

/** An OBJECT IDENTIFIER in dotted form. */
class ObjectId {
  String dottedForm;
}
