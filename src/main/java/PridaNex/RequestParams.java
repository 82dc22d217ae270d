package PridaNex;

/**
 * Holds request parameter buffers.
 */
public class RequestParams
	extends ParameterBase
{
	// Instance attributes

	private BitOutput keyBuffer;
	private BitOutput nameBuffer;
	private BitOutput valueBuffer;
	private BitOutput descriptionBuffer;

	/**
	 * Creates a new instance of this class.
	 */
	public RequestParams ()
	{
		super();
		// Every buffer is created empty here, so the getters never see a null buffer.
		keyBuffer = new BitOutput();
		nameBuffer = new BitOutput();
		valueBuffer = new BitOutput();
		descriptionBuffer = new BitOutput();
	}

	/**
	 * Returns the description.
	 * <p>
	 * @return java.lang.String: the description.
	 */
	public String getDescription ()
	{
		return descriptionBuffer.getString();
	}
}
