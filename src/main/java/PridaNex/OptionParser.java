package PridaNex;

/** Reads a comma list of option names. */
public class OptionParser {
  public static String[] parse(String options) {
    return StringUtils.split(options, true, ',');
  }
}
