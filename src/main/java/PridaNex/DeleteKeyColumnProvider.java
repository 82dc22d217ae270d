package PridaNex;

/** The key columns a DELETE identifies its rows by. */
public class DeleteKeyColumnProvider extends KeyColumnProvider {
}
