package FensaNex;

/**
 * The column info of an expression's value.
 */
interface ygb {
	/** The java.sql.Types code. */
	int i();
}
