package PridaNex;

/** StringUtils under the name the EDI parsers use. */
class SegmentUtils extends StringUtils {
}
