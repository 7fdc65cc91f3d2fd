package FensaNex;

/**
 * Something the values of a query's inputs can be read from, such as its WHERE clause.
 */
public interface ParameterSource {
}
