package PridaNex;

import java.util.Arrays;
import java.util.function.Function;
import org.bouncycastle.asn1.ASN1Primitive;

/** Reads DER elements one after another from a byte array. */
class AsnReader {
  byte[] data;
  int pos;

  AsnReader(byte[] data) {
    this.data = data;
  }

  boolean hasData() {
    return pos < data.length;
  }

  int peekTag() {
    return data[pos] & 0xFF;
  }

  // Reads the next element as the BouncyCastle type that getInstance builds.
  <T> T read(Function<Object, T> getInstance) {
    int start = pos;
    new Asn1Node().parse(this);
    try {
      return getInstance.apply(ASN1Primitive.fromByteArray(Arrays.copyOfRange(data, start, pos)));
    } catch (Exception e) {
      throw new DecodeException(e, 271, "Invalid ASN.1 structure: " + e.getMessage());
    }
  }
}
