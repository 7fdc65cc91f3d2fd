package FensaNex;

/**
 * A fixed value.
 */
class kud extends ird {
	private final Object value;

	kud(Object value) {
		this.value = value;
	}

	@Override
	public Object i() {
		return value;
	}
}
