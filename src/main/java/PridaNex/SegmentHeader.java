package PridaNex;

/** A message header segment whose element values a dialect reads when it writes the header. */
interface SegmentHeader {
  String getValue(int index);
}
