package PridaNex;

/** The result of running a request or a statement. */
public class Result {
}
