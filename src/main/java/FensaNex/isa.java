package FensaNex;

/** KeyPurposeId of an extended key usage: an OBJECT IDENTIFIER element (tag 6). */
class isa extends BaseRecordCodec {
	isa() {
		recordType = 6;
	}
}
