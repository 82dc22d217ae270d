/*
 * Declares a callback interface with nine abstract methods: four overloads of send, plus confirm,
 * two sendTo overloads, sendNotice and sendReply. Together they deliver named events carrying
 * codes, text, strings or byte data to whatever implements them.
 */
package PridaNex;

public interface ApiCallbacks 
{
  abstract public void  send(String name, int code, String text);
  /**
   * The result array is passed by reference, so an implementer can write an answer into it for the
   * caller to read.
   */
  abstract public void  confirm(String name, int code, boolean result[]);
  abstract public void  sendTo(String name, byte data[], boolean last);
  abstract public void  sendNotice(String name, int code, String text);
  abstract public void  sendReply(String name, int code, String text);
  abstract public void  send(String name);
  abstract public void  sendTo(String name, byte data[], String first, String second, String third, boolean result[]);
  abstract public void  send(String name, String first, String second, int codes[], String names[], String values[], String types[]);
  abstract public void  send(String name, String value);
}
