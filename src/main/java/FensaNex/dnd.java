package FensaNex;

/**
 * The state of NTILE: it counts the rows fed and, at the current row, takes the bucket (1 to
 * buckets) of that row among rows; the first rows % buckets buckets hold one row more.
 */
class dnd extends and {
	dnd(long value) {
		super(value);
	}

	public void a(long buckets, int rows, boolean current) {
		e();
		if (!current)
			return;
		long row = f() - 1, size = rows / buckets, rest = rows % buckets, big = rest * (size + 1);
		a(Long.valueOf(row < big ? row / (size + 1) + 1 : rest + (row - big) / size + 1));
	}
}
