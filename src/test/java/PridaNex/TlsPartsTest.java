package PridaNex;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.BufferUnderflowException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HexFormat;
import org.junit.jupiter.api.Test;

class TlsPartsTest {
  static final HexFormat HEX = HexFormat.of();
  static final byte[] KEY = HEX.parseHex("2b7e151628aed2a6abf7158809cf4f3c");
  static final byte[] MAC_KEY = HEX.parseHex("000102030405060708090a0b0c0d0e0f10111213");

  @Test
  void aesSuiteRecordRoundTripAndTamperedRecordsRefused() throws Exception {
    AesCipherSuite suite = new AesCipherSuite();
    suite.setKey(KEY);
    RecordCipher enc = suite.createEncryptor(KEY, MAC_KEY);
    RecordCipher dec = suite.createDecryptor(KEY, MAC_KEY);
    for (String text : new String[] {"", "hello", "exactly sixteen!", "a longer record spanning several AES blocks"}) {
      byte[] record = enc.process(text.getBytes(StandardCharsets.UTF_8));
      assertEquals(0, record.length % 16);
      assertEquals(text, new String(dec.process(record), StandardCharsets.UTF_8));
    }
    byte[] msg = "pay 100 to Bob".getBytes(StandardCharsets.UTF_8);
    byte[] record = suite.createEncryptor(KEY, MAC_KEY).process(msg); // sequence number 0
    for (int at : new int[] {3, 20, record.length - 1}) { // IV, body, padding block
      byte[] bad = record.clone();
      bad[at] ^= 1;
      assertThrows(CipherException.class, () -> suite.createDecryptor(KEY, MAC_KEY).process(bad));
    }
    assertThrows(CipherException.class, () -> suite.createDecryptor(KEY, MAC_KEY).process(Arrays.copyOf(record, record.length - 16)));
    assertThrows(CipherException.class, () -> suite.createDecryptor(KEY, MAC_KEY).process(Arrays.copyOf(record, 20)));
    // out of order or replayed, a record fails its sequence-numbered MAC
    assertThrows(CipherException.class, () -> dec.process(record));
    RecordCipher fresh = suite.createDecryptor(KEY, MAC_KEY);
    assertArrayEquals(msg, fresh.process(record));
    assertThrows(CipherException.class, () -> fresh.process(record));
  }

  @Test
  void aesSuiteKeyChecks() throws Exception {
    AesCipherSuite suite = new AesCipherSuite();
    byte[] key24 = Arrays.copyOf(KEY, 24);
    System.arraycopy(MAC_KEY, 0, key24, 16, 8);
    suite.setKey(key24);
    assertThrows(CipherException.class, () -> suite.setKey(new byte[20]));
    assertThrows(CipherException.class, () -> suite.setKey(new byte[32]));
    byte[] weak = KEY.clone();
    System.arraycopy(HEX.parseHex("fefefefefefefefe"), 0, weak, 8, 8);
    assertThrows(CipherException.class, () -> suite.setKey(weak));
    byte[] weak24 = key24.clone();
    System.arraycopy(HEX.parseHex("1e1e1f1f0f0e0f0e"), 0, weak24, 16, 8); // weak key with other parity bits
    assertThrows(CipherException.class, () -> suite.setKey(weak24));
  }

  @Test
  void mlKemExchangeGivesEqualSecrets() throws Exception {
    int[][] groups = {{512, 800, 768}, {513, 1184, 1088}, {514, 1568, 1568}};
    for (int[] g : groups) {
      MlKemKeyAgreement client = new MlKemKeyAgreement();
      client.setGroup(g[0]);
      client.generateKeyPair();
      byte[] ek = client.getCiphertext();
      assertEquals(g[1], ek.length);
      MlKemKeyAgreement server = new MlKemKeyAgreement();
      server.setGroup(g[0]);
      server.setInput(ek);
      byte[] ct = server.getCiphertext();
      assertEquals(g[2], ct.length);
      client.setInput(ct);
      assertEquals(32, client.getSharedSecret().length);
      assertArrayEquals(server.getSharedSecret(), client.getSharedSecret());
    }
  }

  @Test
  void mlKemErrors() {
    assertThrows(EngineException.class, () -> new MlKemKeyAgreement().setGroup(600));
    MlKemKeyAgreement server = new MlKemKeyAgreement();
    server.setGroup(513);
    server.setInput(new byte[100]);
    EngineException e = assertThrows(EngineException.class, server::getCiphertext);
    assertInstanceOf(CryptoException.class, e.getCause());
  }

  @Test
  void clientHelloRoundTripAndSupportedVersions() {
    TlsSession hello = new TlsSession();
    hello.protocolVersion = 0x0303;
    hello.random = HEX.parseHex("000102030405060708090a0b0c0d0e0f101112131415161718191a1b1c1d1e1f");
    hello.legacySessionId = HEX.parseHex("a1a2a3a4");
    hello.cipherSuites = new int[] {0x1301, 0x002f};
    hello.compressionMethods = new byte[] {0};
    hello.extensions.add(new TlsExtension(0, HEX.parseHex("000700000474657374")));
    hello.extensions.add(new TlsExtension(43, HEX.parseHex("0403040303")));
    byte[] body = hello.serialize();
    byte[] buf = new byte[body.length + 3];
    System.arraycopy(body, 0, buf, 3, body.length);
    int[] pos = {3};
    TlsSession back = new TlsSession();
    back.parse(buf, pos);
    assertEquals(buf.length, pos[0]);
    assertEquals(0x0303, back.protocolVersion);
    assertArrayEquals(hello.random, back.random);
    assertArrayEquals(hello.legacySessionId, back.legacySessionId);
    assertArrayEquals(hello.cipherSuites, back.cipherSuites);
    assertArrayEquals(hello.compressionMethods, back.compressionMethods);
    assertEquals(2, back.extensions.size());
    assertArrayEquals(body, back.serialize());
    assertArrayEquals(new int[] {0x0304, 0x0303}, back.getSupportedVersions());
    // with the 32-byte field left empty, the fields after it still read back
    TlsSession plain = new TlsSession();
    plain.legacySessionId = hello.legacySessionId;
    plain.cipherSuites = hello.cipherSuites;
    TlsSession read = new TlsSession();
    read.parse(plain.serialize(), new int[] {0});
    assertArrayEquals(new byte[32], read.random);
    assertArrayEquals(hello.legacySessionId, read.legacySessionId);
    assertArrayEquals(hello.cipherSuites, read.cipherSuites);
  }

  @Test
  void supportedVersionsFromProtocolVersionWithoutExtensions() {
    int[][] cases = {{0x0303, 4}, {0x0302, 3}, {0x0301, 2}, {0x0300, 1}, {0x0200, 0}};
    for (int[] c : cases) {
      TlsSession hello = new TlsSession();
      hello.protocolVersion = c[0];
      hello.random = new byte[32];
      byte[] body = hello.serialize();
      TlsSession back = new TlsSession();
      int[] pos = {0};
      back.parse(Arrays.copyOf(body, body.length - 2), pos); // a ClientHello with no extensions block
      assertEquals(body.length - 2, pos[0]);
      int[] versions = back.getSupportedVersions();
      assertEquals(c[1], versions.length);
      for (int i = 0; i < versions.length; i++) assertEquals(c[0] - i, versions[i]);
    }
    byte[] truncated = Arrays.copyOf(new TlsSession().serialize(), 20);
    assertThrows(BufferUnderflowException.class, () -> new TlsSession().parse(truncated, new int[] {0}));
  }

  @Test
  void hashHolderHashesAbc() throws Exception {
    HashHolder h = new HashHolder();
    for (java.security.MessageDigest d : new java.security.MessageDigest[] {h.md5, h.sha1, h.sha256, h.sha512}) {
      d.update("a".getBytes(StandardCharsets.US_ASCII));
      d.update("bc".getBytes(StandardCharsets.US_ASCII));
    }
    assertEquals("900150983cd24fb0d6963f7d28e17f72", HEX.formatHex(h.md5.digest()));
    assertEquals("a9993e364706816aba3e25717850c26c9cd0d89d", HEX.formatHex(h.sha1.digest()));
    assertEquals("ba7816bf8f01cfea414140de5dae2223b00361a396177a9cb410ff61f20015ad", HEX.formatHex(h.sha256.digest()));
    assertEquals("ddaf35a193617abacc417349ae20413112e6fa4e89a97ea20a9eeee64b55d39a"
        + "2192992a274fc1a836ba3c23a3feebbd454d4423643ce80e2a9ac94fa54ca49f", HEX.formatHex(h.sha512.digest()));
  }
}
