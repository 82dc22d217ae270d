package PridaNex;

/** A row of Context2.getBestRowIdentifier: one column identifying a row. */
public class RowIdentifierInfo {
}
