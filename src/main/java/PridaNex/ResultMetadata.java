package PridaNex;

/** The column description of a result a cursor walks. */
public class ResultMetadata {
}
