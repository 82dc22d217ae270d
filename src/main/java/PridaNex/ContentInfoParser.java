/*
 * Decodes one element whose own tag is 48 by reading its children in sequence. Five children are
 * always read in a fixed order, and each decodeAt returns the position just past what it consumed.
 * After them come up to five optional children, each decoded only if an element remains and its
 * tag matches. Any optional field that is absent stays null or false.
 */
package PridaNex;

class ContentInfoParser extends Asn1Node{
	HeaderElement header = new HeaderElement();
	IdentifierElement identifier = new IdentifierElement();
	AlgorithmElement algorithm = new AlgorithmElement();
	IntegerElement number = new IntegerElement();
	BodyElement body = new BodyElement();
	
	// Optional fields
	SequenceElement sequence = null;
	boolean flag = false;
	IntegerElement optionalNumber = null;
	ContextZeroElement contextZero = null;
	ContextOneElement contextOne = null;	
	
	public ContentInfoParser() {
		tag = 48;
	}
	
	@Override
	protected int decodeContent(byte[] data, int pos)
	{
		pos = header.decodeAt(data, pos);

		pos = identifier.decodeAt(data, pos);
		
		pos = algorithm.decodeAt(data, pos);
		
		pos = number.decodeAt(data, pos);
				
		pos = body.decodeAt(data, pos);
		
		// The optional checks run once each in this order. If a later tag comes first, the earlier
		// one is no longer seen. For example, with tag 2 followed by tag 48, the 48 check has
		// already failed, so that element is never decoded.
		if (hasElement(data, pos) && tagAt(data, pos) == 48) {
			sequence = new SequenceElement();
			pos = sequence.decodeAt(data, pos);
		}
				
		if (hasElement(data, pos) && tagAt(data, pos) == 1) {
			// This skips two header bytes and reads one content byte, so it assumes a one-byte
			// length. Only 0xFF sets the flag.
			flag = (data[pos += 2] & 0xFF) == 0xFF;			
			++pos;
		}
		
		if (hasElement(data, pos) && tagAt(data, pos) == 2) {
			optionalNumber = new IntegerElement();
			pos = optionalNumber.decodeAt(data, pos);
		}
		
		if (hasElement(data, pos) && tagAt(data, pos) == 160) {
			contextZero = new ContextZeroElement();
			pos = contextZero.decodeAt(data, pos);
		}
		
		if (hasElement(data, pos) && tagAt(data, pos) == 161) {
			contextOne = new ContextOneElement();
			pos = contextOne.decodeAt(data, pos);
		}

		return endOf(data, pos);
	}
}
