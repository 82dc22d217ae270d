/*
 * Declares five accept overloads. They report a code, a name with two numbers and text, a list of
 * names, or bytes at a position, and three of them take a boolean array the implementer can write
 * back into.
 */
package PridaNex;

public interface StatusCallbacks
{


	abstract public void  accept(int code, boolean result[]);
	abstract public void  accept(int code);
	abstract public void  accept(String name, int first, int second, String text, boolean result[]);
	abstract public void  accept(String names[], boolean result[]);
	abstract public void  accept(byte data[], String name, long position, int length);
}
