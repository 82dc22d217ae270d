/*
 * Transforms one 8-byte block in place as two big-endian ints with a 128-bit key held as four
 * ints, using the constant 0x9E3779B9 and a round count chosen by the caller. decryptBlock undoes
 * encryptBlock only when both use the same key and round count.
 */
package PridaNex;

public class XteaEngine extends BlockEngine {
  private static int readInt(byte[] b, int off) {
    // The masks clear the sign-extended high bits of each shifted byte, so the bytes 0x12, 0x34,
    // 0x56 and 0x78 give 0x12345678.
    int code = b[off] << 24;
    code |= b[off + 1] << 16 & 0xFFFFFF;
    code |= b[off + 2] << 8 & 0xFFFF;
    code |= b[off + 3] & 0xFF;
    return code;
  }

  private static void writeInt(int i, byte b[], int offset) {
    b[offset] = (byte)(i >>> 24);
    b[offset + 1] = (byte)(i >>> 16);
    b[offset + 2] = (byte)(i >>> 8);
    b[offset + 3] = (byte)i;
  }

  /**
   * Needs at least 16 bytes in key and four slots in k.
   */
  static void loadKey(byte[] key, int[] k) {
    for (int i = 0; i < 4; ++i) {
      k[i] = readInt(key, i * 4);
    }
  }

  static void encryptBlock(byte[] buf, int[] k, int n) {
    // 0x9E3779B9
    int delta = -1640531527;
    int sum = 0;
    int y = readInt(buf, 0);
    int z = readInt(buf, 4);
    for (int i = 0; i < n; ++i) {
      // sum advances by delta before the y half uses it, and the z half reuses the same sum.
      y += ((z << 4) + k[0] ^ z + (sum += delta) ^ (z >>> 5) + k[1]);
      z += ((y << 4) + k[2] ^ y + sum ^ (y >>> 5) + k[3]);
    }
    writeInt(y, buf, 0);
    writeInt(z, buf, 4);
  }

  static void decryptBlock(byte[] buf, int[] k, int n) {
    int delta = -1640531527;
    // start from the sum reached after n encryption rounds
    int sum = n == 32 ? -957401312 : (delta * n);
    int y = readInt(buf, 0);
    int z = readInt(buf, 4);
    // Rounds run in reverse order: z is undone before y, and sum steps back by delta after each
    // pair.
    for (int i = 0; i < n; ++i) {
      z -= ((y << 4) + k[2] ^ y + sum ^ (y >>> 5) + k[3]);
      y -= ((z << 4) + k[0] ^ z + sum ^ (z >>> 5) + k[1]);
      sum -= delta;
    }
    writeInt(y, buf, 0);
    writeInt(z, buf, 4);
  }
}
