package FensaNex;

/**
 * The kinds of literal the parser reads.
 */
enum mnb {
	NUMBER, STRING, NULL, PARAMETER, BOOLEAN
}
