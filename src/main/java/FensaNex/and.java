package FensaNex;

/**
 * The running state of a window aggregate for one row: a value and a count of the rows taken in.
 */
abstract class and extends ird {
	private Object value;
	private long count;

	and(Object value) {
		this.value = value;
	}

	@Override
	public Object i() {
		return value;
	}

	public void a(Object value) {
		this.value = value;
	}

	/** Takes in a value; this state keeps it as its own. */
	public void a(ird value) {
		this.value = value.i();
	}

	/** Counts one more row. */
	public void e() {
		count++;
	}

	public long f() {
		return count;
	}
}
