/*
 * A TCP channel that sends and receives length-framed messages. sendMessage prefixes each message
 * with a two-byte length and connects, or reconnects, to the remote host and port taken from the
 * ChannelHost before writing. Incoming data is buffered per host:port until whole frames are
 * present, and each frame body is passed to the host's onMessage. Errors, status and server
 * certificates go to the owner when it is a ControlListener.
 */
package PridaNex;

import java.util.Hashtable;

class ControlChannel extends TcpChannel
  implements ControlInterface
{

  private ChannelHost config;
  private ControlListener listener;
  /**
   * Reassembly buffers keyed by "host:port". Each setActive call replaces the table, which drops
   * any partial frames.
   */
  private Hashtable pendingChunks;
  private boolean active;

  public ControlChannel(Object owner, Object context, ChannelHost config)
  {
    super(null, context);
    this.config = null;
    listener = null;
    pendingChunks = new Hashtable();
    active = false;
    this.config = config;
    // The listener is set only when the owner implements ControlListener; otherwise error, status
    // and certificate events are ignored.
    if(owner instanceof ControlListener)
      listener = (ControlListener)owner;
    if(this.config.getSecurityMode() == 2)
      setSecureMode(true);
  }

  @Override
  public boolean isActive()
  {
    return active;
  }

  @Override
  public void setActive(boolean enable)
  {
    // Activating an already active channel throws error 104. Deactivating, or activating an
    // inactive channel, always resets the timeout and the buffers.
    if(isActive() && enable)
      throw new DecodeException(104, "Control is already Active.");
    setTimeout(config.getTimeout());
    active = enable;
    pendingChunks = new Hashtable();
  }

  @Override
  public void sendMessage(byte message[])
    throws DecodeException
  {
    // Null or empty messages return at once, without connecting.
    if(message == null || message.length == 0)
      return;
    String host = config.getRemoteHost();
    int port = config.getRemotePort();
    // each message is prefixed with its length in two bytes
    byte framed[] = ByteUtils.concat(ByteUtils.toBytes(message.length, 2), message);
    // Two bytes can express lengths up to 65535. For example, a 5-byte message becomes a 7-byte
    // frame: two length bytes followed by the data.
    int length = message.length + 2;
    setState(0);
    if(isConnected())
    {
      // If the configured endpoint has changed since the last connect, the channel disconnects and
      // reconnects to the new host and port.
      if(!getRemoteHost().equals(host) || getRemotePort() != port)
      {
        setConnectedWithTimeout(false);
        setRemoteHost(host);
        setRemotePort(port);
        setConnectedWithTimeout(true);
      }
    } else
    {
      // Local settings are applied only when no connection exists yet, before the first connect.
      applyLocalSetting(config.getLocalHost());
      applyLocalSetting(config.getLocalAddress());
      setRemoteHost(host);
      setRemotePort(port);
      setConnectedWithTimeout(true);
    }
    sendBytes(framed, 0, length);
  }

  /**
   * Connect and disconnect run with a timeout of 60, after which the configured timeout is
   * restored for data transfer.
   */
  private void setConnectedWithTimeout(boolean connected)
  {
    setTimeout(60);
    setConnected(connected);
    setTimeout(config.getTimeout());
  }

  private void accumulateChunk(byte data[], String host, int port)
  {
    String key = host + ":" + port;
    ByteArrayUtils buffer = null;
    if(!pendingChunks.containsKey(key))
    {
      buffer = new ByteArrayUtils();
      HashtableUtils.put(pendingChunks, key, buffer);
    } else
    {
      buffer = (ByteArrayUtils)HashtableUtils.get(pendingChunks, key);
    }
    buffer.append(data);
    int length;
    // Delivers every complete frame in the buffer. A frame needs the two header bytes plus the
    // whole body. For example, a 9-byte buffer whose header says 5 yields one 5-byte message and
    // keeps 2 bytes for the next frame.
    while(buffer.length() >= 2 && buffer.length() >= (length = ByteUtils.toInt(buffer.toArray(), 0, 2)) + 2)
    {
      // bytesFrom(2) may hold bytes from later frames, so the copy is trimmed to exactly the frame
      // body.
      data = java.util.Arrays.copyOf(buffer.bytesFrom(2), length);
      config.onMessage(data, host, port);
      buffer.remove(0, length + 2);
      try
      {
        // A DecodeException ends processing and leaves any remaining bytes buffered for the next
        // chunk.
        processIncoming(false, false);
      }
      catch(DecodeException e)
      {
        return;
      }
    }
  }

  @Override
  public void onDataIn(byte data[], boolean last)
  {
    // Chunks are keyed by the current remote endpoint, so data from different peers is reassembled
    // separately.
    accumulateChunk(data, getRemoteHost(), getRemotePort());
  }

  @Override
  public void onError(int code, String description)
  {
    if(listener != null)
      listener.onError(code, description);
  }

  @Override
  public void onStatus(String message)
  {
    if(listener != null)
      listener.onStatus(getLocalHost(), getRemotePort(), message);
  }

  @Override
  public void onServerCertificate(byte certificate[], String first, String second, String third, boolean accept[])
  {
    if(listener != null)
      listener.onServerCertificate(getRemoteHost(), getRemotePort(), certificate, first, second, third, accept);
  }

  @Override
  public void processEvents()
  {
    super.doEvents();
  }

  @Override
  public void disconnect()
  {
    super.closeConnection();
  }

  @Override
  public void interrupt()
  {
    super.abort();
  }
}
