package PridaNex;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.charset.StandardCharsets;
import java.util.HexFormat;
import org.junit.jupiter.api.Test;

class SignatureSubpacketTest {
  static byte[] hex(String s) {
    return HexFormat.of().parseHex(s);
  }

  @Test
  void keyFlagsRoundTrip() {
    DefaultConfig flags = new DefaultConfig();
    flags.setBytes(new byte[] {0x03}, 1);
    byte[] encoded = flags.getEncoded();
    assertArrayEquals(hex("021b03"), encoded);
    DefaultConfig read = new DefaultConfig();
    read.parse(encoded);
    assertArrayEquals(new byte[] {0x03}, read.getBytes());
    assertEquals("Subpacket 27\r\n\t\t\tBytes: 03", read.toString());
  }

  @Test
  void preferredKeyServerRoundTrip() {
    byte[] uri = "hkps://keys.example.org".getBytes(StandardCharsets.UTF_8);
    byte[] encoded = new byte[uri.length + 2];
    encoded[0] = (byte) (uri.length + 1);
    encoded[1] = 24;
    System.arraycopy(uri, 0, encoded, 2, uri.length);
    SecondaryCipherSettings server = new SecondaryCipherSettings();
    server.parse(encoded);
    assertEquals("hkps://keys.example.org", server.getString());
    assertArrayEquals(encoded, server.getEncoded());
    assertEquals("Subpacket 24\r\n\t\t\tString: hkps://keys.example.org", server.toString());
  }

  @Test
  void revocableRoundTripAndCriticalFlag() {
    EdiFormatDefaults revocable = new EdiFormatDefaults();
    revocable.parse(hex("020700"));
    assertFalse(revocable.getBool());
    assertEquals("Subpacket 7\r\n\t\t\tBool: False", revocable.toString());

    revocable.parse(hex("028701"));
    assertTrue(revocable.getBool());
    assertEquals("Subpacket 7 (critical)\r\n\t\t\tBool: True", revocable.toString());
    assertArrayEquals(hex("028701"), revocable.getEncoded());
  }

  @Test
  void notationDataRoundTrip() {
    // flags 0x80000000 (human-readable), name length 16, value length 3, name, value
    byte[] encoded = hex("1c14" + "80000000" + "0010" + "0003"
        + HexFormat.of().formatHex("note@example.org".getBytes(StandardCharsets.UTF_8)) + "616263");
    FlagsNameValueField notation = new FlagsNameValueField();
    notation.parse(encoded);
    assertEquals(0x80000000, notation.getFlags());
    assertEquals("note@example.org", notation.getName());
    assertEquals("abc", notation.getValue());
    assertArrayEquals(encoded, notation.getEncoded());
    assertEquals("Subpacket 20\r\n\t\t\tFlags: -2147483648\r\n\t\t\tName: note@example.org\r\n\t\t\tValue: abc",
        notation.toString());

    FlagsNameValueField cut = new FlagsNameValueField();
    cut.parse(hex("0714800000000011"));
    assertEquals("Not enough data.", assertThrows(DecodeException.class, cut::getName).getMessage());
    // a subpacket shorter than its declared length is refused
    assertEquals("Not enough data.", assertThrows(DecodeException.class, () -> cut.parse(hex("0814800000000011"))).getMessage());
  }

  @Test
  void issuerFingerprintRoundTrip() {
    byte[] fp = hex("cb186c4f0609a697e4d52dfa6c722b0c1f1e27c1");
    IssuerFingerprintPacket issuer = new IssuerFingerprintPacket();
    issuer.setFingerprint(fp, 20);
    byte[] encoded = issuer.getEncoded();
    assertArrayEquals(hex("162104" + "cb186c4f0609a697e4d52dfa6c722b0c1f1e27c1"), encoded);

    IssuerFingerprintPacket read = new IssuerFingerprintPacket();
    read.parse(encoded);
    assertEquals(4, read.getVersion());
    assertArrayEquals(fp, read.getFingerprint());
    assertTrue(read.toString().endsWith("\r\n\t\t\tVersion: 4\r\n\t\t\tIssuer Fingerprint: "
        + "CB186C4F0609A697E4D52DFA6C722B0C1F1E27C1"), read.toString());

    IssuerFingerprintPacket v6 = new IssuerFingerprintPacket();
    v6.setVersion(6);
    v6.setFingerprint(new byte[32], 32);
    read.parse(v6.getEncoded());
    assertEquals(6, read.getVersion());
    assertEquals(32, read.getFingerprintLength());
  }

  @Test
  void valueOfWrongTypeIsRefused() {
    assertEquals(111, assertThrows(EngineException.class, new DefaultConfig()::getString).getCode());
    assertThrows(EngineException.class, new SecondaryCipherSettings()::getBool);
    assertThrows(EngineException.class, new EdiFormatDefaults()::getBytes);
    assertThrows(EngineException.class, () -> new IssuerFingerprintPacket().getKeyId());
  }
}
