package FensaNex;

/**
 * Wrapper of an object (a) that tells a listener (c) of its calls, naming the source (b), unless
 * d is set.
 */
abstract class ffd {
	protected scc a;
	protected iib b;
	protected cfd c;
	protected boolean d;

	protected ffd(scc a, iib b, cfd c) {
		this.a = a;
		this.b = b;
		this.c = c;
	}
}
