package PridaNex;

/** An ORDER BY item a visitor walks. */
public class SortSpec {
}
