package FensaNex;

/**
 * Flags that change how navigation properties are expanded.
 */
public enum ExpandFlags {
	/** Expand every navigation property, as for a query on "*". */
	ExpandAsteriskColumn
}
