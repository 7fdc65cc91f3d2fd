package FensaNex;

class ElementList extends TypedList {
	/**
	 * The stored object is cast without a check, so an entry that is not an efa throws
	 * ClassCastException.
	 */
	public efa getElement(final int index) {
		return (efa)items.get(index);
	}
}
