package FensaNex;

/** Source of items (c) and of values by name or by index. */
interface jib extends scc {
	bkb[] c();

	Object a(String name, int index) throws Exception;

	Object a(int index) throws Exception;
}
