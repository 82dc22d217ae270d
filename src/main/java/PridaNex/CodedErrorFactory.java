package PridaNex;

/** ErrorFactory2 under the name the connection parameters use. */
public class CodedErrorFactory extends ErrorFactory2 {
}
