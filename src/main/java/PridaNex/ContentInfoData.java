package PridaNex;

/** The [0] content of a ContentInfo (EncapsulatedOctets, SignedDataValue), and whether it is written. */
class ContentInfoData {
  Object value;
  boolean present = true;

  void setPresent(boolean present) {
    this.present = present;
  }
}
