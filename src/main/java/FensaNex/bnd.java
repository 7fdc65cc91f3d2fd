package FensaNex;

/**
 * The state of LEAD: the position of the row offset rows after the current row, once it is fed.
 */
class bnd extends fnd {
	private long target = -1;

	@Override
	public void a(int offset, boolean current, yqd context) {
		e();
		long row = f() - 1;
		if (current)
			target = row + offset;
		if (row == target)
			a(Long.valueOf(row));
	}
}
