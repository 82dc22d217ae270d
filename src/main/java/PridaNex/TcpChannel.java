package PridaNex;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.Arrays;
import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

/**
 * A TCP connection (TLS in secure mode) to one remote host and port, or the first one taken on a listening port.
 * Received data is read when the owner calls doEvents and handed to onDataIn.
 */
class TcpChannel {
  private Socket socket;
  private ServerSocket server;
  private boolean secure;
  private int timeout;
  private int state;
  private String remoteHost = "";
  private int remotePort;
  private String localHost;

  TcpChannel(Object owner, Object context) {
  }

  void setSecureMode(boolean secure) {
    this.secure = secure;
  }

  /** Seconds; 0 waits without end. */
  void setTimeout(int timeout) {
    this.timeout = timeout;
  }

  void setState(int state) {
    this.state = state;
  }

  boolean isConnected() {
    return socket != null && socket.isConnected() && !socket.isClosed();
  }

  /** Connects to the remote host and port, or closes the connection. */
  void setConnected(boolean connected) {
    if (!connected) {
      closeConnection();
      return;
    }
    try {
      socket = secure ? SSLSocketFactory.getDefault().createSocket() : new Socket();
      if (secure) { // the certificate must name the remote host
        SSLParameters parameters = ((SSLSocket) socket).getSSLParameters();
        parameters.setEndpointIdentificationAlgorithm("HTTPS");
        ((SSLSocket) socket).setSSLParameters(parameters);
      }
      if (localHost != null) {
        socket.bind(new InetSocketAddress(localHost, 0));
      }
      socket.connect(new InetSocketAddress(remoteHost, remotePort), timeout * 1000);
      onStatus("Connected");
    } catch (IOException e) {
      socket = null;
      onError(1, e.getMessage());
      throw new DecodeException(e);
    }
  }

  String getRemoteHost() {
    return remoteHost;
  }

  void setRemoteHost(String remoteHost) {
    this.remoteHost = remoteHost;
  }

  int getRemotePort() {
    return remotePort;
  }

  void setRemotePort(int remotePort) {
    this.remotePort = remotePort;
  }

  String getLocalHost() {
    return socket != null ? socket.getLocalAddress().getHostAddress() : localHost;
  }

  /** Sets the local interface (name or address) to connect from; empty leaves it as it is. */
  void applyLocalSetting(String value) {
    if (!StringUtils.isNullOrEmpty(value)) {
      localHost = value;
    }
  }

  /** Listens on the local interface (loopback if none) and port (0: a free one), and returns the port. */
  int listen(int port) throws IOException {
    server = new ServerSocket();
    server.bind(new InetSocketAddress(localHost == null ? InetAddress.getLoopbackAddress() : InetAddress.getByName(localHost), port));
    return server.getLocalPort();
  }

  void sendBytes(byte[] bytes, int off, int length) {
    try {
      socket.getOutputStream().write(bytes, off, length);
      socket.getOutputStream().flush();
    } catch (IOException e) {
      onError(2, e.getMessage());
      throw new DecodeException(e);
    }
  }

  /**
   * Takes a waiting connection on the listening port, then reads received data into onDataIn: once, or while
   * data keeps coming when all is set. Waits up to the timeout for the first data when wait is set.
   */
  void processIncoming(boolean wait, boolean all) throws DecodeException {
    try {
      if (socket == null && server != null) {
        server.setSoTimeout(wait ? timeout * 1000 : 1);
        socket = server.accept();
        remoteHost = socket.getInetAddress().getHostAddress();
        remotePort = socket.getPort();
        onStatus("Connected");
      }
      if (!isConnected()) {
        return;
      }
      byte[] buffer = new byte[8192];
      socket.setSoTimeout(wait ? timeout * 1000 : 1);
      do {
        int n = socket.getInputStream().read(buffer);
        if (n < 0) {
          closeConnection();
          return;
        }
        socket.setSoTimeout(1);
        onDataIn(Arrays.copyOf(buffer, n), socket.getInputStream().available() == 0);
      } while (all && isConnected());
    } catch (SocketTimeoutException e) {
      // nothing more has come in
    } catch (IOException e) {
      throw new DecodeException(e);
    }
  }

  void doEvents() {
    processIncoming(false, true);
  }

  void closeConnection() {
    if (socket != null) {
      try {
        socket.close();
      } catch (IOException e) {
        onError(3, e.getMessage());
      }
      socket = null;
      onStatus("Disconnected");
    }
  }

  /** Drops the connection and the listening port at once, without events. */
  void abort() {
    try {
      if (socket != null) {
        socket.close();
      }
      if (server != null) {
        server.close();
      }
    } catch (IOException e) {
      // closing anyway
    }
    socket = null;
    server = null;
  }

  /** Data received; last is true when no more is waiting to be read. */
  public void onDataIn(byte[] data, boolean last) {
  }

  public void onError(int code, String description) {
  }

  public void onStatus(String message) {
  }

  public void onServerCertificate(byte[] certificate, String first, String second, String third, boolean[] accept) {
  }
}
