package FensaNex;

/**
 * The state of NTH_VALUE: the position of the offset-th row of the partition, when the current
 * row is not before it.
 */
class gnd extends fnd {
	@Override
	public void a(int offset, boolean current, yqd context) {
		e();
		long row = f() - 1;
		if (current && offset >= 1 && offset - 1 <= row)
			a(Long.valueOf(offset - 1));
	}
}
