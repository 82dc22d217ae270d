package PridaNex;

import org.tukaani.xz.XZIOException;

/** I/O error of a decompressing stream; an XZIOException like those XZ for Java's decoder throws. */
class StreamIOException extends XZIOException {
  StreamIOException(String message) {
    super(message);
  }
}
