package PridaNex;

/** A LIMIT / OFFSET clause a visitor walks. */
public class LimitSpec {
}
