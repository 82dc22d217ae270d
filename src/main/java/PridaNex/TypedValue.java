package PridaNex;

/**
 * Each accessor is tied to one type code: 1 string, 2 time, 3 key id, 4 bytes, 5 bool, 6 seconds.
 * The type starts at 0, which matches none of these, until an initialize method sets it.
 */
public class TypedValue
	extends BinaryStructure
{
	private int valueType;
	private BitOutput buffer;
	protected int indent;

	public TypedValue()
	{
		super();

		valueType = 0;
		buffer = new BitOutput();
		indent = 1;
	}

	/**
	 * Initialize TypedValue with the load type.
	 *
	 * @param packetTag
	 *            int
	 * @param valueType
	 *            int
	 */
	public void initializeWithType(int packetTag, int valueType)
	{
		setPacketTag(packetTag);
		this.valueType = valueType;
	}

	/**
	 * Initialize TypedValue with the load type and a flag.
	 *
	 * @param subpacketType
	 *            int
	 * @param valueType
	 *            int
	 * @param critical
	 *            boolean
	 */
	public void initializeWithTypeAndFlag(int subpacketType, int valueType,
		boolean critical)
	{
		setSubpacketType(subpacketType, critical);
		this.valueType = valueType;
	}

	public String getString()
	{
		checkType(1);

		// The shared buffer is reset so text from an earlier call does not remain in front of this
		// value.
		buffer.reset();

		ValueCodec.decodeString(buffer, getData(), 0, getDataLength());

		return buffer.getString();
	}

	/**
	 * Returns the time value.
	 *
	 * @return the time value
	 */
	public long getTime()
	{
		checkType(2);
		decode();

		// A time value with no content decodes to ValueCodec's default time.
		if (hasValue())
		{
			return getValueLong();
		}
		else
		{
			return ValueCodec.defaultTime();
		}
	}

	public void setTime(long time)
	{
		BitOutput content = new BitOutput();

		checkType(2);
		encodeTime(content, time);

		setData(content.getBytes(), content.length());
		commit();
	}

	/**
	 * Returns the time in seconds.
	 *
	 * @return the time in seconds
	 */
	public int getSeconds()
	{
		checkType(6);
		decode();

		// Reads the seconds field at offset 4 of the decoded data.
		return readInt(4);
	}

	public byte[] getKeyId()
	{
		checkType(3);

		return getData();
	}

	public void setKeyId(byte[] keyId, int length)
	{
		checkType(3);

		setData(keyId, length);
		commit();
	}

	/**
	 * Returns the bytes.
	 *
	 * @return the bytes
	 */
	public byte[] getBytes()
	{
		checkType(4);

		return getData();
	}

	public int getBytesLength()
	{
		checkType(4);

		return getDataLength();
	}

	public void setBytes(byte[] array, int length)
	{
		checkType(4);

		setData(array, length);
		commit();
	}

	public boolean getBool()
	{
		checkType(5);

		// Empty data reads as false. Java bytes are signed, so 0x01 is true and 0x80 is false.
		return getDataLength() >= 1 && getData()[0] > 0;
	}

	/**
	 * Inspects the value type for this value. If it differs from the expected
	 * type, an exception is thrown.
	 *
	 * @param type
	 *            int
	 */
	private void checkType(int type) throws EngineException
	{
		// A mismatch throws error 111, so asking for the wrong type never reinterprets the data.
		if (type != valueType)
		{
			throw new EngineException(111, "The value type is not match.");
		}
	}
	
	
	@Override
	public String toString()
	{
		// Called for its output: the base header is written into the shared output buffer, and the
		// returned string is not needed.
		super.toString();

		output.appendString("\r\n");
		// Writes indent tabs, one tab by default.
		for (int i = indent; i-- > 0;)
		{
			output.appendChar('\t');
		}

		switch (valueType)
		{
			case 1:
				output.appendString("String: ");
				output.appendString(getString());
				break;

			case 2:
				output.appendString("Time: ");
				ValueCodec.appendTime(getTime(), "dd-MMM-yyyy HH:mm:ss", output);
				break;

			case 3:
				output.appendString("KeyId: ");
				ValueCodec.appendHex(getKeyId(), 8, output);
				break;

			case 4:
				output.appendString("Bytes: ");
				ValueCodec.appendHex(getBytes(), getBytesLength(), output);
				break;

			case 5:
				output.appendString("Bool: ");
				output.appendString(getBool() ? "True" : "False");
				break;

			case 6:
				output.appendString("Time(seconds): ");
				// Masked to unsigned, so -1 prints as 4294967295.
				output.appendLong(getSeconds() & 0xFFFFFFFFl);
				break;

			default:
				output.appendString("Unknown value type");
				break;
		}

		return output.getString();
	}
}
