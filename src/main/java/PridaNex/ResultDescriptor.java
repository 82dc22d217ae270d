package PridaNex;

/** The description of the result a prepared Request will give (Context2.describe). */
public class ResultDescriptor {
}
