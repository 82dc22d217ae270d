package PridaNex;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.List;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;
import org.junit.jupiter.api.Test;

class ControlChannelTest {
  /** A host that sends to a given port and keeps what it receives. */
  static class Host implements ChannelHost {
    final List<String> received = new ArrayList<>();
    int port;
    ControlChannel channel;

    public int getSecurityMode() { return 0; }
    public int getTimeout() { return 5; }
    public String getRemoteHost() { return "127.0.0.1"; }
    public int getRemotePort() { return port == 0 ? channel.getRemotePort() : port; }
    public String getLocalHost() { return ""; }
    public String getLocalAddress() { return null; }

    public void onMessage(byte[] message, String host, int port) {
      received.add(new String(message, StandardCharsets.UTF_8));
    }
  }

  static byte[] bytes(String s) {
    return s.getBytes(StandardCharsets.UTF_8);
  }

  static void pump(ControlChannel channel, List<String> received, int count) throws Exception {
    long end = System.currentTimeMillis() + 5000;
    while (received.size() < count && System.currentTimeMillis() < end) {
      channel.processEvents();
    }
  }

  @Test
  void twoEndsExchangeMessagesIntact() throws Exception {
    Host serverHost = new Host();
    ControlChannel server = new ControlChannel(null, null, serverHost);
    serverHost.channel = server;
    int port = server.listen(0);
    Host clientHost = new Host();
    clientHost.port = port;
    ControlChannel client = new ControlChannel(null, null, clientHost);
    client.setActive(true);
    server.setActive(true);
    String big = "x".repeat(40000);
    client.sendMessage(bytes("first"));
    client.sendMessage(bytes("second, with ünicode"));
    client.sendMessage(bytes(big));
    pump(server, serverHost.received, 3);
    assertEquals(List.of("first", "second, with ünicode", big), serverHost.received);
    server.sendMessage(bytes("reply"));
    pump(client, clientHost.received, 1);
    assertEquals(List.of("reply"), clientHost.received);
    client.disconnect();
    server.interrupt();
    assertFalse(client.isConnected());
  }

  @Test
  void secureModeRefusesTrustedCertificateOfAnotherHost() throws Exception {
    // a server at 127.0.0.1 whose trusted certificate names as2.example.com
    KeyStore keys = KeyStore.getInstance("PKCS12");
    keys.load(new ByteArrayInputStream(Pkcs12StoreTest.resource("aes.p12")), "secret".toCharArray());
    KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
    kmf.init(keys, "secret".toCharArray());
    KeyStore trust = KeyStore.getInstance("PKCS12");
    trust.load(null, null);
    trust.setCertificateEntry("partner", keys.getCertificate(keys.aliases().nextElement()));
    TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
    tmf.init(trust);
    SSLContext context = SSLContext.getInstance("TLS");
    context.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);
    SSLContext saved = SSLContext.getDefault();
    SSLContext.setDefault(context);
    try (ServerSocket server = context.getServerSocketFactory().createServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
      new Thread(() -> {
        try (Socket s = server.accept()) {
          s.getInputStream().read();
        } catch (IOException e) {
          // the client gave up the handshake
        }
      }).start();
      Host host = new Host() {
        public int getSecurityMode() { return 2; }
      };
      host.port = server.getLocalPort();
      ControlChannel client = new ControlChannel(null, null, host);
      client.setActive(true);
      assertThrows(DecodeException.class, () -> client.sendMessage(bytes("hello")));
    } finally {
      SSLContext.setDefault(saved);
    }
  }

  @Test
  void reassemblesFramesSplitAcrossReadsAndSeveralInOne() {
    Host host = new Host();
    ControlChannel channel = new ControlChannel(null, null, host);
    channel.onDataIn(new byte[] {0}, false);
    channel.onDataIn(new byte[] {3, 'a', 'b'}, false);
    assertEquals(List.of(), host.received);
    channel.onDataIn(new byte[] {'c', 0, 1, 'd', 0, 2, 'e', 'f', 0}, false);
    assertEquals(List.of("abc", "d", "ef"), host.received);
    channel.onDataIn(new byte[] {2, 'g'}, false);
    channel.onDataIn(new byte[] {'h'}, true);
    assertEquals(List.of("abc", "d", "ef", "gh"), host.received);
    assertThrows(DecodeException.class, () -> {
      channel.setActive(true);
      channel.setActive(true);
    });
  }
}
