package FensaNex;

/**
 * Base of the readers of a connection's files (such as the user-defined views file).
 */
abstract class FileReaderBase {
	protected String fileName;
	protected final ConnectionInfo connection;

	protected FileReaderBase(String fileName, ConnectionInfo connection) {
		this.fileName = fileName;
		this.connection = connection;
	}

	/** The lock readers of this file share. */
	protected FileLock getLock() {
		return new FileLock(fileName);
	}
}
