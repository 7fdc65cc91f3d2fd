package FensaNex;

/**
 * The kinds of events the driver logs; an EventLogger's filter names the ones it keeps.
 */
public enum LogCategories {
	CONNECTION, EXECUTION, HTTP
}
