package FensaNex;

/**
 * The state of LAG over a whole partition: it counts the rows fed and, at the current row, keeps
 * the position of the row offset rows before it (none before the first row).
 */
class fnd extends and {
	fnd() {
		super(null);
	}

	public void a(int offset, boolean current, yqd context) {
		e();
		long row = f() - 1;
		if (current && row - offset >= 0 && offset >= 0)
			a(Long.valueOf(row - offset));
	}
}
