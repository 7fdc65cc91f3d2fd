package FensaNex;

/**
 * A source of rows that runs in a request context and writes its rows to it.
 */
public interface FeedSource {
	String getName();

	void execute(RequestContext context) throws CatalogException;
}
