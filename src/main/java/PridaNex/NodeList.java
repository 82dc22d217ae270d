package PridaNex;

import java.util.Vector;

/** A list of nodes: the state slots of a step, or the values of a row. */
public class NodeList extends Vector<Object> {
}
