package PridaNex;

/** A node of a query plan; the parent of a join. */
public class QueryNode {
}
