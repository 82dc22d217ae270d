package PridaNex;

import java.util.Arrays;

/**
 * A block cipher run in a feedback mode (CFB, OFB or CTR) with optional PKCS#5 padding. The subclass only
 * encrypts the block held in {@code buffer}; this class chains the blocks and pads.
 */
abstract class BlockCipher {
  static final int MODE_CFB = 4, MODE_OFB = 5, MODE_CTR = 6;
  static final int PADDING_NONE = 1, PADDING_PKCS5 = 2;

  /** The block the subclass encrypts in place. */
  protected byte[] buffer;
  protected boolean canEncrypt, canDecrypt;
  private final byte[] iv;
  private final int mode, segmentSize, padding;

  /** segmentSize: bytes of each block used per step (the CFB/OFB feedback size), at most blockLength. */
  BlockCipher(byte[] iv, int blockLength, int ivLength, int mode, int segmentSize, int padding) {
    this.buffer = new byte[blockLength];
    this.iv = Arrays.copyOf(iv, ivLength);
    this.mode = mode;
    this.segmentSize = segmentSize;
    this.padding = padding;
  }

  /** Encrypts the block held in {@code buffer}. */
  protected abstract void processBlocks() throws Exception;

  /** Encrypts or decrypts {@code data} from the IV, in the mode the cipher was built for. */
  byte[] process(byte[] data, boolean encrypt) throws Exception {
    if (encrypt ? !canEncrypt : !canDecrypt) throw new IllegalStateException("cipher cannot " + (encrypt ? "encrypt" : "decrypt"));
    if (mode != MODE_CFB && mode != MODE_OFB && mode != MODE_CTR) throw new IllegalArgumentException("unsupported mode " + mode);
    int bl = buffer.length;
    if (encrypt && padding == PADDING_PKCS5) {
      int pad = bl - data.length % bl;
      data = Arrays.copyOf(data, data.length + pad);
      Arrays.fill(data, data.length - pad, data.length, (byte) pad);
    }
    byte[] out = new byte[data.length];
    byte[] register = Arrays.copyOf(iv, bl);
    for (int pos = 0; pos < data.length; pos += segmentSize) {
      System.arraycopy(register, 0, buffer, 0, bl);
      processBlocks();
      int n = Math.min(segmentSize, data.length - pos);
      for (int i = 0; i < n; i++) out[pos + i] = (byte) (data[pos + i] ^ buffer[i]);
      if (mode == MODE_CTR) {
        for (int i = bl - 1; i >= 0 && ++register[i] == 0; i--);
      } else {
        // shift the register left by one segment and feed back the ciphertext (CFB) or keystream (OFB)
        byte[] feed = mode == MODE_OFB ? buffer : encrypt ? Arrays.copyOfRange(out, pos, pos + segmentSize)
            : Arrays.copyOfRange(data, pos, pos + segmentSize);
        System.arraycopy(register, segmentSize, register, 0, bl - segmentSize);
        System.arraycopy(feed, 0, register, bl - segmentSize, segmentSize);
      }
    }
    if (!encrypt && padding == PADDING_PKCS5) {
      int pad = out.length == 0 ? 0 : out[out.length - 1] & 0xFF;
      if (pad < 1 || pad > bl || pad > out.length) throw new IllegalArgumentException("bad padding");
      for (int i = out.length - pad; i < out.length; i++) if (out[i] != pad) throw new IllegalArgumentException("bad padding");
      out = Arrays.copyOf(out, out.length - pad);
    }
    return out;
  }
}
