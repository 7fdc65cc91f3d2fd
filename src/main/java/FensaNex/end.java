package FensaNex;

/**
 * The state of CUME_DIST: the rows fed (the rows up to the current row and its peers) as a share
 * of the rows of the partition.
 */
class end extends and {
	end(double value) {
		super(value);
	}

	public void a(int rows, boolean current, boolean hasOffset) {
		e();
		a(Double.valueOf((double) f() / rows));
	}
}
