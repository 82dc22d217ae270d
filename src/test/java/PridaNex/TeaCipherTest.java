package PridaNex;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.charset.StandardCharsets;
import java.util.HexFormat;
import org.bouncycastle.crypto.StreamCipher;
import org.bouncycastle.crypto.engines.TEAEngine;
import org.bouncycastle.crypto.modes.CFBBlockCipher;
import org.bouncycastle.crypto.modes.OFBBlockCipher;
import org.bouncycastle.crypto.modes.SICBlockCipher;
import org.bouncycastle.crypto.params.KeyParameter;
import org.bouncycastle.crypto.params.ParametersWithIV;
import org.junit.jupiter.api.Test;

class TeaCipherTest {
  static final byte[] KEY = HexFormat.of().parseHex("00112233445566778899aabbccddeeff");
  static final byte[] IV = HexFormat.of().parseHex("01020304050607fe");
  static final byte[] TEXT = "Several blocks of text, not a multiple of eight.".getBytes(StandardCharsets.UTF_8);

  @Test
  void teaKnownAnswerAndRoundTrip() {
    int[] k = new int[4];
    XteaEngine.loadKey(new byte[16], k);
    byte[] block = new byte[8];
    XteaEngine.encryptBlock(block, k, 32);
    assertEquals("41ea3a0a94baa940", HexFormat.of().formatHex(block));
    XteaEngine.decryptBlock(block, k, 32);
    assertArrayEquals(new byte[8], block);
    // another cycle count takes decryptBlock's delta * n start
    XteaEngine.loadKey(KEY, k);
    byte[] b = IV.clone();
    XteaEngine.encryptBlock(b, k, 16);
    assertFalse(java.util.Arrays.equals(IV, b));
    XteaEngine.decryptBlock(b, k, 16);
    assertArrayEquals(IV, b);
  }

  @Test
  void blockStreamCipherRoundTripAndWrongKey() throws Exception {
    byte[] ct = new BlockStreamCipher(KEY, IV, BlockCipher.MODE_CFB, 8, 32, BlockCipher.PADDING_PKCS5).process(TEXT, true);
    assertEquals(56, ct.length);
    assertArrayEquals(TEXT, new BlockStreamCipher(KEY, IV, BlockCipher.MODE_CFB, 8, 32, BlockCipher.PADDING_PKCS5).process(ct, false));
    byte[] wrongKey = KEY.clone();
    wrongKey[0] ^= 1;
    BlockStreamCipher wrong = new BlockStreamCipher(wrongKey, IV, BlockCipher.MODE_CFB, 8, 32, BlockCipher.PADDING_NONE);
    byte[] got = wrong.process(ct, false);
    assertFalse(new String(got, StandardCharsets.UTF_8).contains("Several blocks"));
    assertThrows(IllegalArgumentException.class,
        () -> new BlockStreamCipher(wrongKey, IV, BlockCipher.MODE_CFB, 8, 32, BlockCipher.PADDING_PKCS5).process(ct, false));
  }

  @Test
  void modesMatchBouncyCastleTea() throws Exception {
    Object[][] cases = {
      {BlockCipher.MODE_CFB, 8, CFBBlockCipher.newInstance(new TEAEngine(), 64)},
      {BlockCipher.MODE_CFB, 1, CFBBlockCipher.newInstance(new TEAEngine(), 8)},
      {BlockCipher.MODE_OFB, 8, new OFBBlockCipher(new TEAEngine(), 64)},
      {BlockCipher.MODE_CTR, 8, SICBlockCipher.newInstance(new TEAEngine())},
    };
    for (Object[] c : cases) {
      StreamCipher bc = (StreamCipher) c[2];
      bc.init(true, new ParametersWithIV(new KeyParameter(KEY), IV));
      byte[] expected = new byte[TEXT.length];
      bc.processBytes(TEXT, 0, TEXT.length, expected, 0);
      int mode = (Integer) c[0], segment = (Integer) c[1];
      byte[] ct = new BlockStreamCipher(KEY, IV, mode, segment, 32, BlockCipher.PADDING_NONE).process(TEXT, true);
      assertArrayEquals(expected, ct, bc.getAlgorithmName());
      assertArrayEquals(TEXT, new BlockStreamCipher(KEY, IV, mode, segment, 32, BlockCipher.PADDING_NONE).process(ct, false));
    }
  }

  @Test
  void unsupportedModeRefused() {
    assertThrows(IllegalArgumentException.class,
        () -> new BlockStreamCipher(KEY, IV, 1, 8, 32, BlockCipher.PADDING_NONE).process(TEXT, true));
  }
}
