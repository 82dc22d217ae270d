package PridaNex;

/**
 * Packet is related to the signature subpacket ISSUER_FINGERPRINT (33)
 *
 * The version defaults to 4.
 */
class IssuerFingerprintPacket extends TypedValue
{
    private int version;
    private BitOutput fingerprint;

    /**
     * New packets start at fingerprint version 4 with an empty fingerprint.
     */
    public IssuerFingerprintPacket()
    {
        this.fingerprint = new BitOutput();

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
        // Getters decode lazily on first access, so a parsed packet exposes its fields only
        // through them.
        ensureDecoded();

        return version;
    }

    /**
     * Sets the fingerprint version of the packet.
     *
     * @param version version of the packet
     */
    public void setVersion(int version)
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
        ensureDecoded();

        return this.fingerprint.getBytes();
    }

    /**
     * Returns the length of the issuer fingerprint in bytes.
     *
     * @return the issuer fingerprint length
     */
    public int getFingerprintLength()
    {
        ensureDecoded();

        return this.fingerprint.length();
    }

    /**
     * Defines the passed bytes as fingerprint data.
     *
     * @param fingerprint fingerprint data to set
     */
    public void setFingerprint(byte[] fingerprint, int length)
    {
        this.fingerprint.setBytes(fingerprint, length);
    }

    @Override
    protected void encode(BitOutput outputStream)
        throws DecodeException
    {
        // Body is one version byte, keeping only the low 8 bits, followed by the raw fingerprint
        // bytes.
        outputStream.appendChar((char)(this.version & 0xFF));
        outputStream.write(this.fingerprint.getBytes(), this.fingerprint.length());
    }

    @Override
    protected void decode()
        throws DecodeException
    {
        // Mirrors encode: one version byte, then the whole rest of the body is the fingerprint.
        this.version
            = readInt(1);

        this.fingerprint.reset();
        readString(this.fingerprint,-1);

    }

    @Override
    public String toString()
    {
        // super.toString fills this.output with the common header; the lines below append to it.
        super.toString();

        this.output.appendString("\r\n\t\t\tVersion: ");

        this.output.appendInt(getVersion());

        this.output.appendString("\r\n\t\t\tIssuer Fingerprint: ");

        ValueCodec.appendHex(
        getFingerprint(),
        getFingerprintLength(),
        this.output);

        return this.output.getString();
    }
}
