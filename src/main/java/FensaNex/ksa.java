package FensaNex;

/** BOOLEAN element (tag 1). */
class ksa extends BaseRecordCodec {
	ksa() {
		recordType = 1;
	}
}
