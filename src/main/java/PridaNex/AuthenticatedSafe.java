package PridaNex;

import java.util.Vector;
import org.bouncycastle.asn1.pkcs.ContentInfo;

/** A PKCS#12 AuthenticatedSafe (RFC 7292 §4.1): the SafeContents, plain or password-encrypted. */
class AuthenticatedSafe {
  Vector<SafeContentEntry> contents = new Vector<>();

  void decode(Asn1Input in) {
    in.read(o -> {
      for (ContentInfo info : org.bouncycastle.asn1.pkcs.AuthenticatedSafe.getInstance(o).getContentInfo())
        contents.add(new SafeContentEntry(info));
      return contents;
    });
  }
}
