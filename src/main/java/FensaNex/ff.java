package FensaNex;

/**
 * Optional element with a context-specific tag, written and read only while present.
 */
class ff extends BaseRecordCodec {
	private boolean present = true;

	/** Sets the tag. */
	void a(int tag) {
		recordType = tag;
	}

	/** Marks the element present or absent. */
	void b(boolean present) {
		this.present = present;
	}

	/** Whether the element is present. */
	boolean d() {
		return present;
	}
}
