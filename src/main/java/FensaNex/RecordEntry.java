package FensaNex;

/**
 * A record held in a RecordWindow: its data and the sequence number the window gave it.
 */
public class RecordEntry {
	private final byte[] data;
	private long sequence = -1L;

	public RecordEntry(byte[] data) {
		this.data = data;
	}

	public byte[] getData() {
		return data;
	}

	public long getSequence() {
		return sequence;
	}

	public void setSequence(long sequence) {
		this.sequence = sequence;
	}
}
