package FensaNex;

/**
 * The running state of VARIANCE and the standard deviations: the sum of squared deviations as
 * value, and the running mean.
 */
class hnd extends and {
	private ird mean = new kud(Double.valueOf(0));

	hnd() {
		super(null);
	}

	/** The running mean. */
	public ird j() {
		return mean;
	}

	/** Sets the running mean. */
	@Override
	public void a(ird mean) {
		this.mean = mean;
	}
}
