package PridaNex;

/** The key columns an UPDATE identifies its rows by. */
public class UpdateKeyColumnProvider extends KeyColumnProvider {
}
