/*
 * Reads either from the plain source stream or from a CipherInputStream, fixed by the selector
 * given at construction: 0 picks the plain stream and any other value the cipher stream. close
 * only closes the plain source, and only when ownsSource is set, wrapping an IOException in
 * DecodeException; the cipher stream is never closed here.
 */
package PridaNex;

import java.io.IOException;
import java.io.InputStream;
import javax.crypto.CipherInputStream;

public class SwitchableInputStream extends InputStream {
    private InputStream source;
    private int selector;
    private InputStream plainSource;
    private CipherInputStream encryptedSource;
    private boolean ownsSource;

    public SwitchableInputStream(InputStream source, int selector, CipherInputStream encryptedSource, boolean ownsSource) {
        this.source = source;
        this.selector = selector;
        // source and plainSource hold the same stream; reads use plainSource and close uses
        // source.
        this.plainSource = source;
        this.encryptedSource = encryptedSource;
        this.ownsSource = ownsSource;
    }

    @Override
    public int read() throws IOException {
        switch (selector) {
            case 0:
                return plainSource.read();
            default:
                return encryptedSource.read();
        }
    }

    @Override
    public int read(byte[] b, int off, int len) throws IOException {
        switch (selector) {
            case 0:
                return plainSource.read(b, off, len);
            default:
                return encryptedSource.read(b, off, len);
        }
    }

    @Override
    public void close() {
        if (this.ownsSource) {
            try {
                this.source.close();
            } catch (IOException e) {
                throw new DecodeException(e);
            }
        }
    }
}
