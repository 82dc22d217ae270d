package PridaNex;

/** The options of the query a criteria belongs to. */
public class QueryContext {
}
