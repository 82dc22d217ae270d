package PridaNex;

/** The contentType OID of a ContentInfo, and whether it is written. */
class ContentType {
  String oid;
  boolean present = true;

  void setPresent(boolean present) {
    this.present = present;
  }
}
