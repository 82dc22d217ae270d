package PridaNex;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.charset.StandardCharsets;
import java.util.HexFormat;
import org.junit.jupiter.api.Test;

class SymmetricIntegrityPacketTest {
  static final byte[] KEY = HexFormat.of().parseHex("000102030405060708090a0b0c0d0e0f");
  static final byte[] OTHER_KEY = HexFormat.of().parseHex("0f0e0d0c0b0a09080706050403020100");

  static byte[] encrypt(byte[] plain, int aead, int chunk) {
    SymmetricIntegrityPacket p = new SymmetricIntegrityPacket();
    p.encryptToBuffer(KEY, 0, 7, aead, chunk, plain, plain.length);
    return p.getEncoded();
  }

  static byte[] decrypt(byte[] packet, byte[] key) {
    SymmetricIntegrityPacket p = new SymmetricIntegrityPacket();
    p.parse(packet);
    ByteArrayUtils out = new ByteArrayUtils();
    p.decryptToStream(key, 0, 7, out);
    p.verifyIntegrity();
    return out.getBytes();
  }

  static byte[] text(int n) {
    StringBuilder b = new StringBuilder();
    while (b.length() < n) {
      b.append("The quick brown fox jumps over the lazy dog. ");
    }
    return b.substring(0, n).getBytes(StandardCharsets.UTF_8);
  }

  @Test
  void v1EncryptsAndDecryptsWithQuickCheckAndMdc() {
    byte[] plain = "Hello, OpenPGP v1".getBytes(StandardCharsets.UTF_8);
    byte[] packet = encrypt(plain, 0, 0);
    assertEquals(0xD2, packet[0] & 0xFF);
    assertEquals(1, packet[2]);
    // prefix (16 + 2) + text + MDC packet (2 + 20), after tag, length and version
    assertEquals(3 + 18 + plain.length + 22, packet.length);
    assertArrayEquals(plain, decrypt(packet, KEY));

    DecodeException wrongKey = assertThrows(DecodeException.class, () -> decrypt(packet, OTHER_KEY));
    assertEquals("The key is invalid.", wrongKey.getCause().getCause().getMessage());

    byte[] changed = packet.clone();
    changed[3 + 18 + 5] ^= 1;
    DecodeException modified = assertThrows(DecodeException.class, () -> decrypt(changed, KEY));
    assertEquals(123, modified.getCode());
  }

  @Test
  void v2EncryptsAndDecryptsInChunksForEachAeadMode() {
    byte[] plain = text(200);
    for (int aead = 1; aead <= 3; aead++) {
      // chunk octet 0: 64-byte chunks, so four chunks and the final tag
      byte[] packet = encrypt(plain, aead, 0);
      assertEquals(0xD2, packet[0] & 0xFF);
      assertEquals(2, packet[3]);
      assertEquals(aead, packet[5]);
      assertEquals(3 + 4 + 32 + 200 + 4 * 16 + 16, packet.length);
      assertArrayEquals(plain, decrypt(packet, KEY));
      assertThrows(DecodeException.class, () -> decrypt(packet, OTHER_KEY));
      byte[] changed = packet.clone();
      changed[packet.length - 100] ^= 1;
      assertThrows(DecodeException.class, () -> decrypt(changed, KEY));
      byte[] finalTagChanged = packet.clone();
      finalTagChanged[packet.length - 1] ^= 1;
      assertThrows(DecodeException.class, () -> decrypt(finalTagChanged, KEY));
    }
  }

  @Test
  void v2RejectsBadChunkSize() {
    byte[] packet = encrypt(text(20), 2, 6);
    packet[5] = 17;
    DecodeException e = assertThrows(DecodeException.class, () -> decrypt(packet, KEY));
    assertEquals("Invalid AEAD chunk size.", e.getCause().getCause().getMessage());
  }

  @Test
  void rejectsUnknownVersionAndEmptyPacket() {
    SymmetricIntegrityPacket p = new SymmetricIntegrityPacket();
    p.parse(new byte[] {(byte) 0xD2, 2, 3, 0});
    DecodeException e = assertThrows(DecodeException.class, p::getVersion);
    assertEquals(108, e.getCode());
    assertEquals(113, assertThrows(DecodeException.class, new SymmetricIntegrityPacket()::getEncoded).getCode());
  }

  @Test
  void headerLengthsOfOneTwoAndFiveOctets() {
    int[][] cases = {{10, 2}, {300, 3}, {9000, 6}};
    for (int[] c : cases) {
      byte[] plain = text(c[0]);
      byte[] packet = encrypt(plain, 0, 0);
      assertEquals(c[1] + 1 + 18 + c[0] + 22, packet.length);
      assertArrayEquals(plain, decrypt(packet, KEY));
    }
    SymmetricIntegrityPacket partial = new SymmetricIntegrityPacket();
    assertThrows(DecodeException.class, () -> partial.parse(new byte[] {(byte) 0xD2, (byte) 0xE0, 1}));
  }

  // RFC 9580 appendix A.7.2: v2 SEIPD, AES-128, EAX, session key from A.7.1.
  static final String RFC_PACKET = "d26902070106 9ff90e3b321964f3a42913c8dcc6619325015227efb7eaeaa49f04c2e674175d"
      + "4a3d226ed6afcb9ca9ac122c1470e11c63d4c0ab241c6a938ad48bf99a5a99b90bba8325de6104754025"
      + "8ab7959a95ad051dda96eb15431dfef5f5e2255ca78261546e339a";
  static final String RFC_SESSION_KEY = "3881bafe985412459b86c36f98cb9a5e";

  @Test
  void decryptsRfc9580SampleMessage() {
    byte[] packet = HexFormat.of().parseHex(RFC_PACKET.replace(" ", ""));
    byte[] plain = decrypt(packet, HexFormat.of().parseHex(RFC_SESSION_KEY));
    // literal data packet: tag 11, length 19, format 'b', no file name, date 0, then the text
    String literal = HexFormat.of().formatHex(plain, 0, 21);
    assertEquals("cb13620000000000" + HexFormat.of().formatHex("Hello, world!".getBytes(StandardCharsets.US_ASCII)), literal);
    // then a padding packet (tag 21) of 14 bytes
    assertEquals(0xD5, plain[21] & 0xFF);
    assertEquals(37, plain.length);

    SymmetricIntegrityPacket p = new SymmetricIntegrityPacket();
    p.parse(packet);
    String s = p.toString();
    assertTrue(s.contains("Version: 2"), s);
    assertTrue(s.contains("Cipher Algorithm: AES-128\r\n\tAEAD Algorithm: EAX\r\n\tChunk Size: 6"), s);
    assertTrue(s.contains("Salt: 9FF90E3B"), s);
    assertArrayEquals(packet, p.getEncoded());
  }
}
