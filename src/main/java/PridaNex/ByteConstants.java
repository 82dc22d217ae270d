package PridaNex;

/** Shared byte constants. */
public class ByteConstants {
  public static final byte[] EMPTY = new byte[0];
}
