package PridaNex;

/** Shared byte constants and process-wide crypto switches. */
public class ByteConstants {
  public static final byte[] EMPTY = new byte[0];
  public static final byte[] EMPTY_BYTES = EMPTY;
  // True when only FIPS-approved algorithms may be used.
  public static boolean FIPS_MODE = false;
}
