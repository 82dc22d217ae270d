package PridaNex;

/** ExceptionUtils under the name the select handler uses. */
public class ExceptionUtil extends ExceptionUtils {
}
