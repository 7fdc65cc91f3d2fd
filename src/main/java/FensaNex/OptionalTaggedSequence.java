package FensaNex;

/**
 * Encodes three leading elements, an optional element tagged 161, a required middle element, then
 * an optional element tagged 162.
 */
class OptionalTaggedSequence extends bga {
	ff firstTagged = new ff();
	ksa middleElement = new ksa();
	ff secondTagged = new ff();

	private boolean firstRead = false;
	private boolean secondRead = false;

	public OptionalTaggedSequence() {
		super();
		// Both optional elements start absent, so the encoder skips them unless they are marked
		// present.
		firstTagged.b(false);
		firstTagged.recordType = 161;
		secondTagged.b(false);
		secondTagged.recordType = 162;
	}

	public OptionalTaggedSequence(zja owner) {
		super(owner);
		firstTagged.b(false);
		firstTagged.recordType = 161;
		secondTagged.b(false);
		secondTagged.recordType = 162;
	}

	@Override
	public void writeTo(OutputBuffer out) throws CodecException {
		OutputBuffer buffer = new OutputBuffer();
		d.writeTo(buffer);
		e.writeTo(buffer);
		f.writeTo(buffer);
		if (firstTagged.d()) {
			firstTagged.a(161);
			firstTagged.writeTo(buffer);
		}
		middleElement.writeTo(buffer);
		if (secondTagged.d()) {
			secondTagged.a(162);
			secondTagged.writeTo(buffer);
		}
		buffer.writeHeader(recordType);
		out.write(buffer.toByteArray());
	}

	@Override
	protected int readFrom(byte[] bytes, int offset) {
		offset = d.parse(bytes, offset);
		if (!d.parsed)
			return(offset);
		offset = e.parse(bytes, offset);
		if (!e.parsed)
			return(offset);
		offset = f.parse(bytes, offset);
		if (!f.parsed)
			return(offset);

		// The first optional tag is checked only once, and later calls keep that result. Parsing
		// stops here if the input ends.
		if (firstRead == false) {
			if (offset >= bytes.length)
				return(offset);
			readFirstTagged(bytes, offset);
		}
		if (firstTagged.d())
			offset = firstTagged.parse(bytes, offset);

		offset = middleElement.parse(bytes, offset);
		if (!middleElement.parsed)
			return(offset);

		// The trailing optional element is checked only when bytes remain, so input that ends
		// after the middle element still parses.
		if (offset < bytes.length) {
			if (!secondRead) 
				readSecondTagged(bytes, offset);

			if (secondTagged.d())
				offset = secondTagged.parse(bytes, offset);
		}

		return(readTail(bytes, offset));
	}


	/**
	 * 0xa1 is 161, the tag set in the constructor. Any other value marks the element absent.
	 */
	protected void readFirstTagged(byte[] bytes, int offset) {
		int value = d(bytes, offset);
		if (value == 0xa1)
			firstTagged.b(true);
		else
			firstTagged.b(false);

		firstRead = true;
	}

	protected void readSecondTagged(byte[] bytes, int offset) {
		int value = d(bytes, offset);
		if (value == 0xa2)
			secondTagged.b(true);
		else
			secondTagged.b(false);

		secondRead = true;
	}


}
