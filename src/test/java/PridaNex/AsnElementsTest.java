package PridaNex;

import static org.junit.jupiter.api.Assertions.*;

import java.math.BigInteger;
import org.bouncycastle.asn1.*;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.Extensions;
import org.bouncycastle.asn1.x509.GeneralName;
import org.junit.jupiter.api.Test;

class AsnElementsTest {
  static final ASN1ObjectIdentifier POLICY = new ASN1ObjectIdentifier("1.2.3.4.1");

  // TSTInfo (RFC 3161 §2.4.2) built with BouncyCastle; optional fields when full.
  static byte[] tstInfo(boolean full) throws Exception {
    ASN1EncodableVector v = new ASN1EncodableVector();
    v.add(new ASN1Integer(1));
    v.add(POLICY);
    v.add(new DERSequence(new ASN1Encodable[] {new AlgorithmIdentifier(new ASN1ObjectIdentifier("2.16.840.1.101.3.4.2.1")),
      new DEROctetString(new byte[32])}));
    v.add(new ASN1Integer(new BigInteger("123456789012345678901234567890")));
    v.add(new DERGeneralizedTime("20261210213000Z"));
    if (full) {
      v.add(new DERSequence(new ASN1Integer(1)));
      v.add(ASN1Boolean.TRUE);
      v.add(new ASN1Integer(42));
      v.add(new DERTaggedObject(true, 0, new GeneralName(GeneralName.dNSName, "tsa.example.com")));
      v.add(new DERTaggedObject(false, 1, new Extensions(new Extension(new ASN1ObjectIdentifier("1.2.3.4.9"), false, new byte[] {5, 0}))));
    }
    return new DERSequence(v).getEncoded();
  }

  @Test
  void decodesTstInfoWithAndWithoutOptionalFields() throws Exception {
    byte[] data = tstInfo(true);
    ContentInfoParser info = new ContentInfoParser();
    assertEquals(data.length, info.decodeAt(data, 0));
    assertEquals(BigInteger.ONE, new BigInteger(info.header.content));
    assertEquals(POLICY, ASN1ObjectIdentifier.fromContents(info.identifier.content));
    assertEquals(48, info.algorithm.tag);
    assertEquals(new BigInteger("123456789012345678901234567890"), new BigInteger(info.number.content));
    assertEquals("20261210213000Z", new String(info.body.content));
    assertNotNull(info.sequence);
    assertTrue(info.flag);
    assertEquals(BigInteger.valueOf(42), new BigInteger(info.optionalNumber.content));
    assertEquals("tsa.example.com", GeneralName.getInstance(ASN1Primitive.fromByteArray(info.contextZero.content)).getName().toString());
    assertEquals(161, info.contextOne.tag);

    byte[] plain = tstInfo(false);
    ContentInfoParser min = new ContentInfoParser();
    assertEquals(plain.length, min.decodeAt(plain, 0));
    assertFalse(min.flag);
    assertTrue(min.sequence == null && min.optionalNumber == null && min.contextZero == null && min.contextOne == null);
  }

  @Test
  void rejectsWrongTagsAndTruncatedData() throws Exception {
    byte[] data = tstInfo(false);
    byte[] wrongVersion = data.clone();
    wrongVersion[2] = 4; // OCTET STRING where the version INTEGER belongs
    DecodeException e = assertThrows(DecodeException.class, () -> new ContentInfoParser().decodeAt(wrongVersion, 0));
    assertEquals(271, e.getCode());
    assertThrows(DecodeException.class, () -> new ContentInfoParser().decodeAt(java.util.Arrays.copyOf(data, data.length - 3), 0));
  }

  @Test
  void decodesEachRecipientInfoChoice() throws Exception {
    ASN1Sequence body = new DERSequence(new ASN1Integer(0));
    ASN1Encodable[] choices = {body, new DERTaggedObject(false, 1, body), new DERTaggedObject(false, 2, body),
      new DERTaggedObject(false, 3, body), new DERTaggedObject(false, 4, body)};
    for (int i = 0; i < choices.length; i++) {
      byte[] der = choices[i].toASN1Primitive().getEncoded();
      AsnReader reader = new AsnReader(der);
      AsnChoice choice = new AsnChoice();
      choice.parse(reader);
      Asn1Node[] found = {choice.sequence, choice.tagged161, choice.tagged162, choice.tagged163, choice.tagged164};
      for (int j = 0; j < found.length; j++)
        assertEquals(i == j, found[j] != null, "choice " + i + " field " + j);
      assertEquals(i == 0 ? 48 : 160 + i, found[i].tag);
      assertArrayEquals(new ASN1Integer(0).getEncoded(), found[i].content);
      assertFalse(reader.hasData());
    }
    AsnChoice none = new AsnChoice();
    none.parse(new AsnReader(new byte[0]));
    assertNull(none.sequence);
  }
}
