package FensaNex;

/**
 * Constant values of the query engine.
 */
class bod {
	/** The value of '*' in COUNT(*): every row counts once. */
	static final ird d = new kud(Integer.valueOf(1));
}
