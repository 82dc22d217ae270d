/*
 * Decodes a raw LZMA2 chunk stream without the xz container, using a dictionary size and optional
 * preset dictionary given by the caller. read pulls chunk headers through readChunk, then either
 * copies stored bytes or runs the LZMA decoder into the dictionary, and flushes decoded bytes into
 * the caller's buffer while counting down the current chunk. Once a read fails, the exception is
 * kept and rethrown by later calls.
 */
package PridaNex;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import org.tukaani.xz.ArrayCache;
import org.tukaani.xz.CorruptedInputException;
import org.tukaani.xz.LZMA2InputStream;
import org.tukaani.xz.XZIOException;
import org.tukaani.xz.lz.LZDecoder;
import org.tukaani.xz.lzma.LZMADecoder;
import org.tukaani.xz.rangecoder.RangeDecoderFromBuffer;

public class LzmaInputStream extends InputStream {
    private DataInputStream source;

    private final LZDecoder decoder;
    private final RangeDecoderFromBuffer rangeDecoder;
    private LZMADecoder lzmaDecoder;
    private int remaining;

    private boolean compressedChunk;

    private boolean expectPropsReset = true;
    private boolean needDictReset = true;
    private boolean endOfStream = false;

    private IOException pendingError = null;

    private static int validateDictSize(int n) {
        // Example: a size of 100 passes the range check and rounds up to 112, since + binds
        // tighter than &.
        if (n < LZMA2InputStream.DICT_SIZE_MIN || n > LZMA2InputStream.DICT_SIZE_MAX)
            throw new IllegalArgumentException(
                    "Unsupported dictionary size " + n);

        // Round dictionary size upward to a multiple of 16 bytes.
        return n + 15 & ~15;
    }


    public LzmaInputStream(InputStream source, int dictionarySize) {
        this(source, dictionarySize, null);
    }

    public LzmaInputStream(InputStream source, int dictionarySize,
            byte[] presetDictionary) {
        rangeDecoder = new RangeDecoderFromBuffer(65536, ArrayCache.getDummyCache());
        remaining = 0;
        endOfStream = false;
        pendingError = null;

        // Reject a null stream up front.
        if (source == null)
            throw new NullPointerException();

        this.source = new DataInputStream(source);
        decoder = new LZDecoder(
                validateDictSize(dictionarySize), presetDictionary, ArrayCache.getDummyCache());

        // With a nonempty preset dictionary, the first chunk is not rejected merely for lacking a
        // dictionary reset.
        if (presetDictionary != null && presetDictionary.length > 0)
            expectPropsReset = false;
    }

    @Override
    public int read() throws IOException {
        byte[] buf = new byte[1];
        // Masking with 0xFF returns the byte as 0 to 255, so it cannot be mistaken for -1.
        return read(buf, 0, 1) == -1 ? -1 : buf[0] & 0xFF;
    }

    @Override
    public int read(byte[] buf, int off, int len) throws IOException {
        // The off + len < 0 test catches int overflow of the sum.
        if (off < 0 || len < 0 || off + len < 0 || off + len > buf.length)
            throw new IndexOutOfBoundsException();

        if (len == 0)
            return 0;

        if (source == null)
            throw new XZIOException("Stream closed");

        if (pendingError != null)
            throw pendingError;

        if (endOfStream)
            return -1;

        try {
            int size = 0;

            while (len > 0) {
                if (remaining == 0) {
                    // Start the next chunk
                    readChunk();
                    // A zero control byte ends the stream; bytes already copied in this call are
                    // returned first, and -1 only if there were none.
                    if (endOfStream)
                        return size == 0 ? -1 : size;
                }

                int copySizeMax = Math.min(remaining, len);

                if (!compressedChunk) {
                    decoder.copyUncompressed(source, copySizeMax);
                } else {
                    decoder.setLimit(copySizeMax);
                    lzmaDecoder.decode();
                }

                int copiedSize = decoder.flush(buf, off);
                off += copiedSize;
                len -= copiedSize;
                size += copiedSize;
                remaining -= copiedSize;

                // At the end of each chunk, the range decoder must have consumed exactly its input
                // and the dictionary must hold nothing unflushed, or the data is treated as
                // corrupt.
                if (remaining == 0)
                    if (!rangeDecoder.isFinished() || decoder.hasPending()) {
                        throw new CorruptedInputException();
                    }
            }

            return size;
        } catch (IOException e) {
            pendingError = e;
            throw e;
        }
    }

    private void readChunk() throws IOException {
        int control = source.readUnsignedByte();

        if (control == 0) {
            endOfStream = true;
            return;
        }

        // Control byte 1, and any control byte of 224 or above, resets the dictionary; any other
        // chunk is rejected while a properties reset is still expected.
        if (control >= 224 || control == 0x01) {
            needDictReset = true;
            expectPropsReset = false;
            decoder.reset();
        } else if (expectPropsReset) {
            throw new CorruptedInputException();
        }

        if (control >= 0x80) {
            compressedChunk = true;

            // The low five bits of the control byte are the top bits of the uncompressed size
            // minus one; control 0x81 followed by 0x0000 gives 65536 + 0 + 1 = 65537 bytes.
            remaining = (control & 0x1F) << 16;
            remaining += source.readUnsignedShort() + 1;

            int compressedSize = source.readUnsignedShort() + 1;

            // Control bytes 0xC0 and above carry a new properties byte. Below that, a compressed
            // chunk is rejected while a dictionary reset is pending, and 0xA0 to 0xBF reset only
            // the decoder state.
            if (control >= 0xC0) {
                needDictReset = false;
                readLcLpPb();
            } else if (needDictReset) {
                throw new CorruptedInputException();
            } else if (control >= 0xA0) {
                lzmaDecoder.reset();
            }

            rangeDecoder.prepareInputBuffer(source, compressedSize);
        } else if (control > 0x02) {
            throw new CorruptedInputException();
        } else {
            compressedChunk = false;
            remaining = source.readUnsignedShort() + 1;
        }
    }

    private void readLcLpPb() throws IOException {
        int props = source.readUnsignedByte();
        // The byte encodes (pb * 5 + lp) * 9 + lc; for 93 this gives pb 2, lp 0 and lc 3, and lc +
        // lp must not exceed 4.
        if (props > 224)
            throw new CorruptedInputException();

        int pb = props / (9 * 5);
        props -= pb * 9 * 5;
        int lp = props / 9;
        int lc = props - lp * 9;
        if (lc + lp > 4)
            throw new CorruptedInputException();

        lzmaDecoder = new LZMADecoder(decoder, rangeDecoder, lc, lp, pb);
    }

    @Override
    public int available() throws IOException {
        if (source == null)
            throw new XZIOException("Stream closed");

        if (pendingError != null)
            throw pendingError;

        // For stored chunks, the count is also limited by what the underlying stream reports.
        return compressedChunk ? remaining : Math.min(remaining, source.available());
    }

    @Override
    public void close() throws IOException {
        if (source != null) {
            try {
                source.close();
            } finally {
                // source is nulled even if close throws, so later reads fail with "Stream closed".
                source = null;
            }
        }
    }

}
