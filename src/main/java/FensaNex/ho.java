package FensaNex;

/** HTTP/3 frame: its type (a) and its payload (b). */
class ho {
	protected long a;
	protected byte[] b;

	/** Sets the payload. */
	protected void c(byte[] payload) {
		this.b = payload;
	}
}
