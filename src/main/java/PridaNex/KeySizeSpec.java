package PridaNex;

/** Key sizes a cipher takes: from min to max bits in steps of step bits. */
class KeySizeSpec {
  private final int min, max, step;

  KeySizeSpec(int min, int max, int step) {
    this.min = min;
    this.max = max;
    this.step = step;
  }

  boolean accepts(int bits) {
    return bits >= min && bits <= max && (bits - min) % step == 0;
  }
}
