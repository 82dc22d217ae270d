/*
 * Contract that turns three string inputs into a string array.
 */
package PridaNex;

public interface PairParser{

	 public String[] parse(String folder, String dirname, String chatter);

}
