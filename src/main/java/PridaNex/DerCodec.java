package PridaNex;

import java.io.*;
import org.bouncycastle.asn1.*;

/** Small DER reads and writes: octet strings, context-tagged values, DER detection. */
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
      return data.length > 1 && data.length == ASN1Primitive.fromByteArray(data).getEncoded(ASN1Encoding.DER).length;
    } catch (Exception e) {
      return false;
    }
  }

  static byte[] encode(ASN1Encodable value) {
    try {
      return value.toASN1Primitive().getEncoded(ASN1Encoding.DL);
    } catch (IOException e) {
      throw new DecodeException(e);
    }
  }

  byte[] readOctets() {
    return new AsnReader(data).read(ASN1OctetString::getInstance).getOctets();
  }

  // Writes value as the contents of a primitive context-specific element (tag 0x80 + number).
  void writeTagged(byte[] value, int tag) {
    out.writeBytes(encode(new DERTaggedObject(false, tag & 0x1F, new DEROctetString(value))));
  }

  byte[] toByteArray() {
    return out.toByteArray();
  }
}
