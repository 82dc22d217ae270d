package PridaNex;

/** A control that sends and receives messages. */
interface ControlInterface {
  boolean isActive();

  void setActive(boolean enable);

  void sendMessage(byte[] message) throws DecodeException;

  void processEvents();

  void disconnect();

  void interrupt();
}
