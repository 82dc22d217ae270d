package PridaNex;

/**
 * Packet is related to the signature subpacket ISSUER_FINGERPRINT (33)
 *
 * The version defaults to 4.
 */
class IssuerFingerprintPacket extends ggb
{
    private int version;
    private pla fingerprint;

    public IssuerFingerprintPacket()
    {
        this.fingerprint = new pla();

        this.initializeWithTypeAndFlag(33, 4, false);

        this.version = 4;
        this.indent = 3;
    }

    /**
     * Returns the fingerprint version of the packet.
     *
     * @return the version of the packet
     */
    public int getVersion()
    {
        w();

        return version;
    }

    /**
     * Sets the fingerprint version of the packet.
     *
     * @param version version of the packet
     */
    public void checkType(int version)
    {
        this.version = version;
    }

    /**
     * Returns the issuer fingerprint.
     *
     * @return the issuer fingerprint
     */
    public byte[] getFingerprint()
    {
        w();

        return this.fingerprint.c();
    }

    /**
     * Returns the length of the issuer fingerprint in bytes.
     *
     * @return the issuer fingerprint length
     */
    public int getFingerprintLength()
    {
        w();

        return this.fingerprint.e();
    }

    /**
     * Defines the passed bytes as fingerprint data.
     *
     * @param fingerprint fingerprint data to set
     */
    public void setFingerprint(byte[] fingerprint, int length)
    {
        this.fingerprint.b(fingerprint, length);
    }

    @Override
    protected void writeBody(pla outputStream)
        throws vla
    {
        outputStream.a((char)(this.version & 0xFF));
        outputStream.a(this.fingerprint.c(), this.fingerprint.e());
    }

    @Override
    protected void readHeader()
        throws vla
    {
        this.version
            = g(1);

        this.fingerprint.d();
        a(this.fingerprint,-1);

    }

    @Override
    public String toString()
    {
        super.toString();

        this.a.a("\r\n\t\t\tVersion: ");

        this.a.a(getVersion());

        this.a.a("\r\n\t\t\tIssuer Fingerprint: ");

        reb.b(
        getFingerprint(),
        getFingerprintLength(),
        this.a);

        return this.a.b();
    }
}
