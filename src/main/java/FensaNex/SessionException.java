package FensaNex;

/**
 * An error of a ReceiptSession: a setting it refuses or a message it cannot read.
 */
public class SessionException extends Exception {
	private final int code;

	public SessionException(int code, String message) {
		super(message);
		this.code = code;
	}

	public int getCode() {
		return code;
	}
}
