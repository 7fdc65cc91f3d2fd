package FensaNex;

/**
 * One statement handed to ConnectionInfo.execute: the caller's query settings and the command. The
 * connection that runs it fills in itself.
 */
public class ExecuteRequest {
	private final QueryOptions settings;
	private final CommandParameters params;
	private ConnectionInfo connection;

	public ExecuteRequest(QueryOptions settings, CommandParameters params) {
		this.settings = settings;
		this.params = params;
	}

	public QueryOptions getSettings() {
		return settings;
	}

	public SqlCommand getCommand() {
		return params.getCommand();
	}

	public String getQueryText() {
		return params.getCommand().getText();
	}

	public ConnectionInfo getConnection() {
		return connection;
	}

	void setConnection(ConnectionInfo connection) {
		this.connection = connection;
	}
}
