package PridaNex;

/** A segment definition known by its name. */
class DefaultSegment {
  String name;

  void setName(String name) {
    this.name = name;
  }
}
