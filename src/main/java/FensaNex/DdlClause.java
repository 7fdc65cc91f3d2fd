package FensaNex;

/**
 * A part of a DDL statement that a dialect can turn into text.
 */
public interface DdlClause {
}
