package PridaNex;

/** The payload a SQL syntax node (AbstractRecord) carries. */
public class RecordPayload {
}
