package PridaNex;

/** The octets of an OCTET STRING, or an encoded value held as it is given. */
class OctetStringValue {
  byte[] content;

  void decode(byte[] data) {
    content = data;
  }

  byte[] toBytes() {
    return content;
  }
}
