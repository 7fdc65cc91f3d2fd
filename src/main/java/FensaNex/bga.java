package FensaNex;

/**
 * SEQUENCE whose first three elements are an INTEGER (d), a UTF8String (e) and an OCTET STRING
 * (f). Created under an owner, it adds itself to the owner.
 */
abstract class bga extends BaseRecordCodec {
	LeadingSection d = new LeadingSection();
	MiddleSection e = new MiddleSection();
	TrailingSection f = new TrailingSection();

	bga() {
		recordType = 48;
	}

	bga(zja owner) {
		this();
		owner.add(this);
	}

	/** The tag byte at offset. */
	protected int d(byte[] bytes, int offset) {
		return bytes[offset] & 0xff;
	}
}
