package PridaNex;

import java.io.InputStream;
import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;

/** Decrypting input stream over another stream; the JDK's CipherInputStream does the work. */
class DecodingInputStream extends CipherInputStream {
  DecodingInputStream(InputStream source, Cipher cipher) {
    super(source, cipher);
  }
}
