package FensaNex;

/**
 * A plain running state that starts with the given value.
 */
class ood extends and {
	ood(Object value) {
		super(value);
	}
}
