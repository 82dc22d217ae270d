/*
 * Loads a PKCS #7 certificate bundle from a file path or from bytes and keeps its certificates in
 * chain order for lookup. load strips PEM-style armour when present and base64-decodes the body,
 * then parseSignedData decodes the structure, records each certificate with its subject as
 * friendly name and calls orderChain. findCertificate searches the stored list by subject or
 * encoding, fills a CertificateDetails and records the chosen subject and certificate info in
 * inherited fields. The static helpers build or extend a signed-data structure for writing
 * certificates out.
 */
package PridaNex;

import java.io.File;
import java.util.Vector;

public class Pkcs7CertificateLoader extends AbstractCertificateLoader
    implements CertificateSource
{

    protected Pkcs7CertificateLoader()
    {
    }

    @Override
    public void load(int type, byte data[], String s)
    {
        byte beginMarker[] = null;
        byte endMarker[] = null;
        // For type 11 the byte array holds a file path rather than content; the file is checked
        // and read, and its bytes replace data for the steps below.
        if(type == 11)
        {
            s = ByteUtils.bytesToString(data);
            File file = new File(s);
            if(!(FileUtils.exists(s)))
                throw new DecodeException(303, "Could not open file (" + file.getName() + ").");
            try
            {
                data = CryptoUtils.readFile(s);
            }
            catch(Exception exception)
            {
                throw new DecodeException(305, "Could not read file (" + file.getName() + ").");
            }
        }
        beginMarker = ByteUtils.stringToBytes("-----BEGIN PKCS7-----");
        endMarker = ByteUtils.stringToBytes("-----END PKCS7-----");
        // Armoured input: the body starts after the BEGIN marker and any CR or LF bytes that
        // follow it.
        if(ByteArrayUtils.regionMatches(beginMarker, 0, data, 0, beginMarker.length))
        {
            int i;
            // Skips carriage returns and line feeds (bytes 13 and 10); i ends at the first body
            // byte.
            for(i = beginMarker.length; i < data.length; i++)
                if(data[i] != 13 && data[i] != 10)
                    break;

            // j is the start of the END marker; without it decoding cannot proceed.
            int j = ByteArrayUtils.indexOf(data, endMarker);
            if(j < 0)
                throw new DecodeException(0, "Cannot find '-----END PKCS7-----' in the P7B file.");
            
            
            // Steps back over trailing CR and LF so the slice ends on the last body byte. Example:
            // the 21-byte BEGIN marker, one LF, body at 22..85, LF at 86 and END at 87 give i =
            // 22, j = 85, and 64 bytes decoded.
            for(j--; j >= 0; j--)
                if(data[j] != 13 && data[j] != 10)
                    break;

            data = ByteUtils.decodeBase64Bytes(ByteUtils.subArray(data, i, j - i + 1));
        } else 
        if(ByteUtils.isText(data))
        {
            String text = ByteUtils.bytesToString(data);
            int k = text.indexOf("-----BEGIN PKCS #7 SIGNED DATA-----");
            if(k >= 0)
            {
                int l = text.indexOf("-----END PKCS #7 SIGNED DATA-----", k);
                // Searching from k means an END marker appearing before the BEGIN marker is
                // ignored.
                if(l > k)
                {
                    String encoded = text.substring(k + "-----BEGIN PKCS #7 SIGNED DATA-----".length(), l).replace("\r", "").replace("\n", "").replace("\t", "").replace(" ", "");
                    try
                    {
                        data = ByteUtils.decodeBase64(encoded);
                    }
                    catch(Exception exception1) { }
                }
            }
        }
        // Binary input, or text without either marker pair, reaches the decoder unchanged.
        parseSignedData(data);
    }

    private void parseSignedData(byte data[])
    {
        Pkcs7Info pkcs7info = new Pkcs7Info();
        pkcs7info.decode(data);
        // Only signed-data content is accepted; anything else raises error 271.
        if(!(pkcs7info.content.value instanceof SignedDataValue))
            throw new DecodeException(271, "Blob is not a correct PKCS7 structure.");
        SignedDataValue signeddatavalue = (SignedDataValue)pkcs7info.content.value;
        for(int i = 0; i < signeddatavalue.certificates.count(); i++)
        {
            CertEntry certentry = new CertEntry();
            certentry.certificate = signeddatavalue.certificates.get(i);
            // The subject doubles as the friendly name reported by findCertificate.
            certentry.friendlyName = getSubject(certentry.certificate);
            certificates.add(certentry);
        }

        // Orders the whole shared list, including entries added by earlier loads.
        orderChain(certificates);
    }

    private void orderChain(Vector vector)
    {
        // Zero or one entry is already ordered.
        if(vector.size() <= 1)
            return;
        Vector chain = new Vector();
        // The first entry seeds the chain; each neighbour found is removed from vector, so every
        // entry is placed at most once.
        CertEntry first = (CertEntry)vector.get(0);
        vector.removeElementAt(0);
        chain.add(first);
        CertEntry current = first;
        CertEntry next;
        // walk up to the issuers, then down to the issued certificates
        while((next = findNeighbor(current, vector, true)) != null) 
        {
            current = next;
            // Issuers go to the front, so the chain reads from the topmost issuer found down to
            // first.
            chain.insertElementAt(current, 0);
        }
        current = first;
        // Starting from first again, certificates it issued are appended, extending the chain
        // downward.
        while((next = findNeighbor(current, vector, false)) != null) 
        {
            current = next;
            chain.add(current);
        }
        // The list is rebuilt from chain alone, so entries reached by neither walk are not kept.
        vector.clear();
        for(int i = 0; i < chain.size(); i++)
            vector.add(chain.get(i));

    }

    private CertEntry findNeighbor(CertEntry entry, Vector vector, boolean findIssuer)
    {
        // Names are compared by string equality: for an issuer the candidate's subject must equal
        // this issuer, otherwise the candidate's issuer must equal this subject; the first match
        // is removed and returned, none gives null.
        String subject = getSubject(entry.certificate);
        String issuer = getIssuer(entry.certificate);
        if(findIssuer)
        {
            for(int i = 0; i < vector.size(); i++)
            {
                CertEntry candidate = (CertEntry)vector.get(i);
                String candidateSubject = getSubject(candidate.certificate);
                if(!(issuer.equals(candidateSubject)))
                    continue;
                vector.removeElementAt(i);
                return candidate;
            }

        } else
        {
            for(int j = 0; j < vector.size(); j++)
            {
                CertEntry candidate = (CertEntry)vector.get(j);
                String candidateIssuer = getIssuer(candidate.certificate);
                if(!(subject.equals(candidateIssuer)))
                    continue;
                vector.removeElementAt(j);
                return candidate;
            }

        }
        return null;
    }

    @Override
    public CertificateDetails findCertificate(String s, byte data[])
    {
        CertEntry found = null;
        // Every entry is scanned without stopping, so a later match can replace an earlier one.
        for(int i = 0; i < certificates.size(); i++)
        {
            CertEntry candidate = (CertEntry)certificates.get(i);
            String subject = getSubject(candidate.certificate);
            // '*' selects each entry in turn, ending on the last; a case-insensitive exact subject
            // match, direct or normalised, replaces any earlier choice, while a substring match
            // counts only when nothing is found yet.
            if(s.equals("*"))
            {
                found = candidate;
            } else
            if(ByteUtils.equalsIgnoreCase(subject, s) || ByteUtils.equalsIgnoreCase(CryptoUtils.normalizeName(subject), CryptoUtils.normalizeName(s)))
            {
                found = candidate;
            } else
            if((found == null) && (subject.toLowerCase().indexOf(s.toLowerCase()) > -1 || CryptoUtils.normalizeName(subject).toLowerCase().indexOf(CryptoUtils.normalizeName(s.toLowerCase())) > -1))
                found = candidate;
            // An entry whose encoding equals the DER form of data is chosen over the name tests,
            // since this check runs last for each entry.
            if(ByteUtils.arrayEquals(CryptoUtils.toDer(data), getEncoded(candidate.certificate)))
                found = candidate;
        }

        CertificateDetails certificatedetails = new CertificateDetails();
        if(found != null)
        {
            // Besides filling the result, the chosen subject and certificate info are stored in
            // inherited fields.
            selectedSubject = getSubject(found.certificate);
            byte encoded[] = getEncoded(found.certificate);
            certificatedetails.setEncoded(encoded);
            certificatedetails.setSerialNumber(getSerialNumber(found.certificate));
            certificatedetails.setSignatureAlgorithm(getSignatureAlgorithm(found.certificate));
            certificatedetails.setEffectiveDate(getEffectiveDate(found.certificate));
            certificatedetails.setIssuer(getIssuer(found.certificate));
            certificatedetails.setExpirationDate(getExpirationDate(found.certificate));
            certificatedetails.setFriendlyName(found.friendlyName);
            certificatedetails.setPublicKeyAlgorithm(getPublicKeyAlgorithm(found.certificate));
            certificatedetails.setPublicKeyLength(getPublicKeyLength(found.certificate));
            certificatedetails.setPublicKey(getPublicKey(found.certificate));
            certificatedetails.setUsage(getUsage(found.certificate));
            certificatedetails.setSubject(selectedSubject);
            certificatedetails.setUsageFlags(getUsageFlags(found.certificate));
            // Thumbprints are computed over the same encoded bytes passed to setEncoded.
            certificatedetails.setMd5Thumbprint(CryptoUtils.digest("MD5", encoded));
            certificatedetails.setSha1Thumbprint(CryptoUtils.digest("SHA1", encoded));
            certificatedetails.setSha256Thumbprint(CryptoUtils.digest("SHA256", encoded));
            certificatedetails.setSubjectAltNames(getSubjectAltNames(found.certificate));
            certificatedetails.setKeyInfo(found.keyInfo);
            certInfo = certificatedetails.getCertInfo();
        } else
        {
            // No match, including an empty list, raises error 272.
            throw new DecodeException(272, "Cannot find specified certificate.");
        }
        return certificatedetails;
    }

    /**
     * Builds a signed-data container with no certificates, its inner content marked absent and
     * inner content type present.
     */
    public static Pkcs7Info createEmptyPkcs7()
    {
        Pkcs7Info pkcs7info = new Pkcs7Info();
        pkcs7info.content = new ContentInfoData();
        SignedDataValue signeddatavalue = new SignedDataValue();
        pkcs7info.content.value = signeddatavalue;
        signeddatavalue.contentInfo.contentType.oid = "1.2.840.113549.1.7.1";
        signeddatavalue.contentInfo.contentType.setPresent(true);
        signeddatavalue.contentInfo.content.setPresent(false);
        pkcs7info.contentType.oid = "1.2.840.113549.1.7.2";
        return pkcs7info;
    }

    public static void appendCertificate(Pkcs7Info pkcs7info, byte data[])
    {
        // Missing parts are created with the same inner settings createEmptyPkcs7 uses, though the
        // outer content type is not set here.
        if(pkcs7info.content == null)
            pkcs7info.content = new ContentInfoData();
        SignedDataValue signeddatavalue = (SignedDataValue)pkcs7info.content.value;
        if(signeddatavalue == null)
        {
            signeddatavalue = new SignedDataValue();
            pkcs7info.content.value = signeddatavalue;
            signeddatavalue.contentInfo.contentType.oid = "1.2.840.113549.1.7.1";
            signeddatavalue.contentInfo.contentType.setPresent(true);
            signeddatavalue.contentInfo.content.setPresent(false);
        }
        CertificateValue certificatevalue = new CertificateValue();
        OctetStringValue octetstringvalue = new OctetStringValue();
        // data is decoded into an octet-string value and appended after any existing certificates.
        octetstringvalue.decode(data);
        certificatevalue.value = octetstringvalue;
        signeddatavalue.certificates.add(certificatevalue);
    }
}
