package PridaNex;

/** An element node made by a path step built to make extended nodes. */
public class ExtendedNode extends SimpleNode {
}
