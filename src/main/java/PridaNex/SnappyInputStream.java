package PridaNex;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.CRC32C;

/**
 * Decodes the Snappy framing format chunk by chunk into an internal buffer and checks each chunk's
 * masked CRC32C.
 */
public class SnappyInputStream
  extends InputStream
{
  public static final byte[] STREAM_HEADER = { -1, 6, 0, 0, 115, 78, 97, 80, 112, 89 };
  
  private static final int MAX_UNCOMPRESSED_CHUNK = 65536;
  
  private boolean closeSource;
  
  private InputStream source;
  
  private ByteArrayUtils buffer;
  
  public SnappyInputStream(InputStream source, boolean closeSource)
  {
    this.source = source;
    this.closeSource = closeSource;
    this.buffer = new ByteArrayUtils();
  }

  @Override
  public int read() throws IOException
  {
    byte[] b = new byte[1];
    // Masks to 0..255 so a 0xFF byte is not mistaken for end of stream (-1).
    return read(b, 0, 1) == -1 ? -1 : b[0] & 0xFF;
  }
  

  @Override
  public int read(byte[] buf, int offset, int length)
    throws IOException
  {
    // Decodes chunks until the request is covered. It stops once some data is buffered and the
    // source reports nothing available, so a partial read does not block.
    while (this.buffer.size() < length)
    {
      if (this.buffer.size() > 0 && !(this.source.available() > 0)) break;
      if (!readBlock()) break;
    }
    // Gives -1 only when nothing is buffered; a zero-length request returns 0.
    if (this.buffer.size() == 0 && length > 0) return -1;
    
    byte[] buffered = this.buffer.getBuffer();
    
    if (length >= this.buffer.size()) {
      int readNum = this.buffer.size();
      System.arraycopy(buffered, 0, buf, offset, readNum);
      this.buffer.clear();
      return readNum;
    }
    
    System.arraycopy(buffered, 0, buf, offset, length);
    this.buffer.remove(0, length);
    return length;
  }
  

  @Override
  public void close()
  {
    // Closes the source only when asked to. An IOException comes back as an unchecked
    // DecodeException, since close declares none.
    if (this.closeSource) {
      try
      {
        this.source.close();
      }
      catch (IOException e) {
        throw new DecodeException(e);
      }
    }
  }
  
  private boolean readBlock() throws IOException
  {
    int kind = this.source.read();
    if (kind == -1) return false;
    byte[] b = new byte[3];
    readFully(b);
    // The length is 3 bytes little-endian after the type byte, e.g. 0x10 0x00 0x00 gives 16.
    int blockSize = (b[0] & 0xFF) + ((b[1] & 0xFF) << 8) + ((b[2] & 0xFF) << 16);
    
    // Compressed and uncompressed chunks begin with a 4-byte checksum, so shorter ones are
    // invalid.
    if (((kind == 0) || (kind == 1)) && (blockSize < 4)) {
      throw new DecodeException("Snappy format error, invalid block length");
    }
    
    // Stream identifier chunk: its contents are skipped, not checked.
    if (kind == 255)
    {
      this.source.skipNBytes(blockSize);
    }
    else
    {
      if (kind == 0)
      {
        byte[] checksumBytes = new byte[4];
        readFully(checksumBytes);
        // The checksum is stored little-endian.
        long checksum = checksumBytes[0] & 0xFFL | (checksumBytes[1] & 0xFFL) << 8 | (checksumBytes[2] & 0xFFL) << 16 | (checksumBytes[3] & 0xFFL) << 24;
        
        byte[] chunkData = new byte[blockSize - checksumBytes.length];
        
        readFully(chunkData);
        
        ByteArrayInputStream buf = new ByteArrayInputStream(chunkData);
        
        PlainStream frame = new PlainStream(buf);
        frame.readHeader();
        long frameLength = frame.getLength() & 0xFFFFFFFFL;
        // The declared length is checked before allocating, capping each decoded chunk at 64 KiB.
        if (frameLength > MAX_UNCOMPRESSED_CHUNK) {
          throw new DecodeException("Snappy format error, chunk too large");
        }
        int uncompressedLen = (int)frameLength;
        
        byte[] uncompressed = new byte[uncompressedLen];
        

        int bytesWritten = frame.read(uncompressed);
        CRC32C calculator = new CRC32C();
        // The checksum covers the decoded bytes, not the compressed ones.
        calculator.update(uncompressed, 0, bytesWritten);
        if (rotateChecksum(calculator.getValue()) != checksum) {
          throw new DecodeException("CRC failed.");
        }
        this.buffer.append(uncompressed, 0, bytesWritten);
      }
      else if (kind == 1)
      {
        byte[] checksumBytes = new byte[4];
        readFully(checksumBytes);
        long checksum = checksumBytes[0] & 0xFFL | (checksumBytes[1] & 0xFFL) << 8 | (checksumBytes[2] & 0xFFL) << 16 | (checksumBytes[3] & 0xFFL) << 24;
        
        byte[] chunkData = new byte[blockSize - checksumBytes.length];
        
        readFully(chunkData);
        
        CRC32C calculator = new CRC32C();
        calculator.update(chunkData, 0, chunkData.length);
        if (rotateChecksum(calculator.getValue()) != checksum) {
          throw new DecodeException("CRC failed.");
        }
        
        this.buffer.appendAll(chunkData);
      }
      else if ((kind >= 128) && (kind <= 254))
      {
        // Reserved skippable range. Types 2 to 127 are reserved unskippable and fail.
        this.source.skipNBytes(blockSize);
      }
      else if ((kind >= 2) && (kind <= Byte.MAX_VALUE))
      {
        throw new DecodeException("Snappy format error, unskippable block");
      }
    }
    return true;
  }
  
  /**
   * Framing-format CRC mask: rotate right 15 bits, add a fixed constant, keep 32 bits.
   */
  public long rotateChecksum(long checksum)
  {
    checksum &= 0xFFFFFFFFL;
    return (checksum >> 15 | checksum << 17) + 2726488792L & 0xFFFFFFFFL;
  }
  
  private void readFully(byte[] b)
    throws IOException
  {
    int off = 0;
    int len = b.length;
    while (len > 0)
    {
      int readLen = this.source.read(b, off, len);
      // A read of zero or fewer bytes counts as premature end and throws.
      if (readLen <= 0) {
        throw new DecodeException("stream end");
      }
      off += readLen;
      len -= readLen;
    }
  }
}
