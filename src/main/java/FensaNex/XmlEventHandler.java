package FensaNex;

/**
 * Receives the document events of XmlParser besides elements and text: a content handler that also
 * implements this interface gets them.
 */
interface XmlEventHandler {
	void onDocumentStart();

	void onDocumentEnd();

	/** A comment, processing instruction or DTD: option is its javax.xml.stream event type. */
	void onNotation(int option, String input);

	/** An entity reference the parser did not replace. */
	void onSkippedEntity(String value);

	/** An external entity or DTD, by system id; it is never fetched and reads as empty. */
	void onExternalEntity(String value);
}
