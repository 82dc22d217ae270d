/*
 * A plain holder of public fields that callers read and write directly. Its only behavior is
 * setting the starting values in the constructor.
 */
package PridaNex;

public class CryptoState
{

    public byte keyData[];

    public byte iv[];

    public byte digest[];

    public byte outputBuffer[];

    public int bufferOffset;

    public int bufferLength;

    public boolean initialized;

    public long bytesRead;

    public long bytesWritten;

    public long blockOffsets[];

    public long blockSizes[];

    public byte header[];

    public int tableIndex[];

    public int mode;

    public int currentIndex;

    public CryptoState()
    {
        keyData = null;
        iv = null;
        digest = null;
        outputBuffer = null;
        bufferOffset = 0;
        bufferLength = 0;
        // Unlike the other fields, which start null or zero, initialized starts as true.
        initialized = true;
        bytesRead = 0L;
        bytesWritten = 0L;
        blockOffsets = null;
        blockSizes = null;
        header = null;
        tableIndex = null;
        mode = 0;
        // currentIndex starts at -1, before any valid array index.
        currentIndex = -1;
    }
}
