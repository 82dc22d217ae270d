/*
 * Reads one ASN.1 choice from an AsnReader. It peeks the next tag and fills exactly one of five
 * fields, either a SEQUENCE or one of four context-tagged elements, and leaves the others null.
 */
package PridaNex;

class AsnChoice
{
	public AsnSequence sequence;
	public ContextTag1Element tagged161;
	public ContextTag2Element tagged162;
	public ContextTag3Element tagged163;
	public ContextTag4Element tagged164;

	public AsnChoice()
	{
		sequence = null;
		tagged161 = null;
		tagged162 = null;
		tagged163 = null;
		tagged164 = null;
	}

	public void parse(AsnReader stream)
	{
		// An exhausted reader leaves every field null.
		if(!stream.hasData())
			return;
		// 48 is a SEQUENCE, 161-164 are the context-specific tags [1]-[4]
		int tagNum = stream.peekTag();
		// Any tag other than the five listed sets no field at all, so callers must null-check
		// every member.
		if(tagNum == 48)
		{
			sequence = new AsnSequence();
			sequence.parse(stream);
		}
		else
		if(tagNum == 161)
		{
			tagged161 = new ContextTag1Element();
			tagged161.parse(stream, 161);
		}
		else
		if(tagNum == 162)
		{
			tagged162 = new ContextTag2Element();
			tagged162.parse(stream, 162);
		}
		else
		if(tagNum == 163)
		{
			tagged163 = new ContextTag3Element();
			tagged163.parse(stream, 163);
		}
		else
		if(tagNum == 164)
		{
			tagged164 = new ContextTag4Element();
			tagged164.parse(stream, 164);
		}
	}
}
