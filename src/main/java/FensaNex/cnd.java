package FensaNex;

/**
 * The running total of TOTAL.
 */
class cnd extends and {
	cnd() {
		super(null);
	}

	/** Adds value to the total. */
	@Override
	public void a(ird value) {
		a(h() ? value.i() : ond.a(this, value, null).i());
		e();
	}

	/** Converts the total to type: DECIMAL, or DOUBLE for any other type. */
	public void a(int type, yqd context) {
		a(type == java.sql.Types.DECIMAL ? ird.decimal(i()) : (Object) Double.valueOf(((Number) i()).doubleValue()));
	}
}
