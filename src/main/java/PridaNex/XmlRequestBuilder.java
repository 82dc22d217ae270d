/*
 * Builds the XML text of EDIINT certificate exchange request and response documents. Both builders
 * share one header: a request id and an origination timestamp that are each created on first use
 * and then reused, so a request and response built from the same instance carry identical values.
 * Each CertificateEntry in the certificates vector writes its own XML fragment, and the signed
 * flag is passed to every entry.
 */
package PridaNex;

import java.util.Vector;

class XmlRequestBuilder {
    /**
     * Starts empty; getRequestId fills it once with a generated GUID.
     */
    private BitOutput requestId;

    private BitOutput partnerName;

    private BitOutput timestamp;

    /**
     * Elements are cast to CertificateEntry during building, so any other element type fails with
     * a ClassCastException.
     */
    private Vector certificates;

    private boolean signed;

    public XmlRequestBuilder()
    {
        requestId = new BitOutput();
        partnerName = new BitOutput();
        timestamp = new BitOutput();
        certificates = new Vector();
        // Certificates are written as signed unless setSigned(false) is called.
        signed = true;
    }

    /**
     * The first call generates and stores an id; later calls return the same id.
     */
    public String getRequestId()
    {
        if(requestId.length() == 0)
        {
            String id = generateRequestId();
            requestId.append(id);
        }
        return requestId.getText();
    }

    public Vector getCertificates()
    {
        // Returns the internal vector itself, so callers add certificates by changing it directly.
        return certificates;
    }

    public boolean isSigned()
    {
        return signed;
    }

    public void setPartnerName(String name)
    {
        // The buffer is reset first, so a new name replaces the old one instead of being appended
        // to it.
        partnerName.reset();
        partnerName.append(name);
    }

    public void setSigned(boolean value)
    {
        signed = value;
    }

    public String buildRequestXml()
        throws DecodeException
    {
        StringBuffer buffer = new StringBuffer();
        buffer.append("<?xml version=\"1.0\" standalone=\"yes\"?>\r\n");
        buffer.append("<EDIINTCertificateExchangeRequest\r\n");
        buffer.append("   xmlns=\"urn:ietf:params:xml:ns:ediintcertificateexchange\"\r\n");
        buffer.append("   xmlns:ds=\"http://www.w3.org/2000/09/xmldsig#\"\r\n");
        buffer.append("   xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"\r\n");
        buffer.append("   requestId=\"" + getRequestId() + "\">\r\n");
        buffer.append("  <TradingPartnerInfo>\r\n");
        buffer.append("    <Name qualifier=\"AS2\">" + partnerName.getText() + "</Name>\r\n");
        buffer.append("    <MessageOriginated>\r\n");
        buffer.append("      " + getTimestamp() + "\r\n");
        buffer.append("    </MessageOriginated>\r\n");
        buffer.append("  </TradingPartnerInfo>\r\n");
        // Entries are written in vector order, each producing its own request fragment.
        for(int i = 0; i < certificates.size(); i++)
            buffer.append(((CertificateEntry)certificates.get(i)).toRequestXml(signed));

        buffer.append("</EDIINTCertificateExchangeRequest>");
        return buffer.toString();
    }

    /**
     * Differs from the request in three ways: it has no standalone attribute, it uses
     * toResponseXml for each entry, and it ends with a trailing CRLF.
     */
    public String buildResponseXml()
        throws DecodeException
    {
        StringBuffer buffer = new StringBuffer();
        buffer.append("<?xml version=\"1.0\"?>\r\n");
        buffer.append("<EDIINTCertificateExchangeResponse\r\n");
        buffer.append("   xmlns=\"urn:ietf:params:xml:ns:ediintcertificateexchange\"\r\n");
        buffer.append("   xmlns:ds=\"http://www.w3.org/2000/09/xmldsig#\"\r\n");
        buffer.append("   xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"\r\n");
        buffer.append("   requestId=\"" + getRequestId() + "\">\r\n");
        buffer.append("  <TradingPartnerInfo>\r\n");
        buffer.append("    <Name qualifier=\"AS2\">" + partnerName.getText() + "</Name>\r\n");
        buffer.append("    <MessageOriginated>\r\n");
        buffer.append("      " + getTimestamp() + "\r\n");
        buffer.append("    </MessageOriginated>\r\n");
        buffer.append("  </TradingPartnerInfo>\r\n");
        for(int i = 0; i < certificates.size(); i++)
            buffer.append(((CertificateEntry)certificates.get(i)).toResponseXml(signed));

        buffer.append("</EDIINTCertificateExchangeResponse>\r\n");
        return buffer.toString();
    }

    /**
     * The time is formatted once, as yyyy-MM-dd'T'HH:mm:ss plus the zone suffix, and cached. Later
     * calls return that same stored text.
     */
    private String getTimestamp()
    {
        if(timestamp.length() == 0)
        {
            CalendarTime now = new CalendarTime();
            String s = now.format("yyyy-MM-dd'T'HH:mm:ss");
            s = s + now.getZoneSuffix();
            timestamp.append(s);
            return timestamp.getText();
        } else
        {
            return timestamp.getText();
        }
    }

    /**
     * Each call returns a new GUID string.
     */
    public static String generateRequestId()
    {
        return ByteUtils.newGuid();
    }
}
