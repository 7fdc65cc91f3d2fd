package FensaNex;

/** List of values that is cleared in place. */
class oca extends TypedList {
	void c() {
		items.clear();
	}
}
