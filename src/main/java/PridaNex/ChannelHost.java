package PridaNex;

/** The component a ControlChannel works for: its connection settings, and where received messages go. */
interface ChannelHost {
  /** 2: TLS. */
  int getSecurityMode();

  /** Seconds. */
  int getTimeout();

  String getRemoteHost();

  int getRemotePort();

  String getLocalHost();

  String getLocalAddress();

  void onMessage(byte[] message, String host, int port);
}
