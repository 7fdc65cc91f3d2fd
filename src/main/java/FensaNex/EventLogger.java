package FensaNex;

import java.util.Vector;

/**
 * Formats the driver's log events and hands those its filter keeps to log(int, String, boolean).
 * The filter is the verbosity: an event of level n is kept when n is below it, so "0" keeps nothing.
 * This base writes the kept events nowhere; ConsoleLogger prints them.
 */
public class EventLogger {
	protected static final Object outputLock = new Object();
	private final String name;
	private final int verbosity;
	private final Vector additionalFields;

	public EventLogger(String name, String eventFilter, Vector additionalFields) {
		this.name = name;
		this.verbosity = StringUtil.toInt(eventFilter, 0);
		this.additionalFields = additionalFields;
	}

	protected void start() throws Exception {
	}

	protected void stop() throws Exception {
	}

	protected void log(int evType, String formattedEvent, boolean isXmlEvent) throws Exception {
	}

	/** Logs "name [category] message" with the {0}, {1} ... of format filled from args. */
	public void log(int level, LogCategories category, String format, Object... args) {
		if (level >= verbosity)
			return;
		StringBuilder sb = new StringBuilder(name).append(" [").append(category).append("] ").append(StringUtil.format(format, args));
		if (additionalFields != null)
			for (Object field : additionalFields)
				sb.append("; ").append(field);
		try {
			log(level, sb.toString(), false);
		} catch (Exception e) {
			// a failing log output never stops the driver
		}
	}
}
