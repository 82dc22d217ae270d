package PridaNex;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1Encoding;
import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.ASN1Primitive;

/** Small DER reads and writes: octet strings, tagged values, DER detection. */
class DerCodec {
  private byte[] data;
  private final ByteArrayOutputStream out = new ByteArrayOutputStream();

  DerCodec() {
  }

  DerCodec(byte[] data) {
    this.data = data;
  }

  // True when data is exactly one DER element.
  static boolean looksLikeDer(byte[] data) {
    try {
      return data != null && data.length > 1 && data.length == ASN1Primitive.fromByteArray(data).getEncoded(ASN1Encoding.DER).length;
    } catch (Exception e) {
      return false;
    }
  }

  static byte[] encode(ASN1Encodable value) {
    try {
      return value.toASN1Primitive().getEncoded(ASN1Encoding.DER);
    } catch (IOException e) {
      throw new DecodeException(e);
    }
  }

  byte[] readOctets() {
    return new AsnReader(data).read(ASN1OctetString::getInstance).getOctets();
  }

  // Writes value as the contents of an element with the given tag.
  void writeTagged(byte[] value, int tag) {
    out.write(tag);
    int len = value.length;
    if (len < 0x80) {
      out.write(len);
    } else {
      int n = len < 0x100 ? 1 : len < 0x10000 ? 2 : 3;
      out.write(0x80 + n);
      for (int i = n - 1; i >= 0; i--)
        out.write(len >> (8 * i));
    }
    out.writeBytes(value);
  }

  byte[] toByteArray() {
    return out.toByteArray();
  }
}
