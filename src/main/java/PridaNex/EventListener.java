/*
 * Declares a listener with fourteen handler methods: overloads of handle, plus handleNext and
 * handleFailure. They receive codes, text, name/value pairs, five strings with a flag, byte data
 * with a position and length, or boolean arrays.
 */
package PridaNex;

public interface EventListener 
{

  abstract public void  handle(int code, String text);
  abstract public void  handle(String name, int code, String text);
  abstract public void  handleNext(int code, String text);
  abstract public void  handle(int code);
  abstract public void  handleFailure(int code, String text);
  abstract public void  handle(String name, String value);
  abstract public void  handle(int code, String name, String value);
  /**
   * Boolean arrays are passed by reference, so an implementer can write results back into them.
   */
  abstract public void  handle(String name, boolean result[]);
  abstract public void  handle(String first, String second, String third, String fourth, String fifth, boolean enabled);
  abstract public void  handle(byte data[], String first, String second, String third, boolean result[]);
  abstract public void  handle(String text);
  abstract public void  handleNext(int code);
  abstract public void  handleNext(String name, int code, String text);
  abstract public void  handle(int code, long position, int length, byte data[]);
}
