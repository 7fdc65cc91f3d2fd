package FensaNex;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 *
 * This is a class to read the User Defined views out of an XML file.
 */
class UserDefinedViewReader
    extends FileReaderBase
    implements XmlContentHandler,
               XmlEventHandler
{
	// Generic file parsing routines
	private int state = 0;
	private StringBuilder textBuffer = new StringBuilder();
	private XmlParser xmlParser;
	private List<String> viewNames;
	private List<String> viewQueries;
	private String queryText;
	private int index = -1;
	private int count = 0;

	/**
	 * Creates a new UserDefinedViewReader.
	 * @param filename name of the file where to read the entries from.
	 * @param connection connection that is used.
	 */
	public UserDefinedViewReader( String filename, 
	                              ConnectionInfo connection )
	{
		super( filename, connection );
		fileName = filename;
	}

	/**
	 * Open the file and read the viewNames and queries.
	 * @throws Exception if file cannot be opened or read.
	 */
	public void open()
	    throws CatalogException
	{
		FileLock lock = getLock();
		try
		{
			// The file lock is held for the whole parse and released even when reading fails.
			lock.lock();

			if( xmlParser == null )
			{
				xmlParser = new XmlParser( this );
				xmlParser.setOptions( "StringProcessingOptions=3" );
			}

			// The state is reset so that a second call to open rereads the file from the start.
			index = -1;
			count = 0;
			state = 0;
			viewNames = new ArrayList<String>();
			viewQueries = new ArrayList<String>();

			try
			{
				xmlParser.setInputFile( fileName );
				xmlParser.parse();
			}
			catch( Exception exception )
			{
				// The cause is dropped; callers see only the generic read error.
				throw QueryErrors.create( "UserDefinedViewReader",
				                      "Unable to read from the file.", new Object[0] );
			}
			finally
			{
				// The parser is closed and cleared after every parse and rebuilt on the next open.
				// characters() forwards nothing in between.
				if( xmlParser != null )
				{
					xmlParser.close();
					xmlParser = null;
				}
			}

			count = viewNames.size();
		}
		finally
		{
			lock.unlock();
		}
	}

	/**
	 * Can we move to the next entry?
	 * @return true when there are more entries
	 */
	public boolean hasNext()
	{
		if( viewNames != null )
		{
			// hasNext moves the index forward, so it must be called before the first currentName
			// or currentQuery. At index -1 those throw IndexOutOfBoundsException.
			if( index >= count - 1 )
			{
				// No more entries.
				return false;
			}
			index++;
			return true;
		}
		return false;
	}

   /**
	 * @return the current name of the current entry.
	 */
	public String currentName()
	{
		if( viewNames != null )
		{
			return viewNames.get( index );
		}
		return null;
	}

	/**
	 * @return the query for the entry.
	 */
	public String currentQuery()
	{
		if( viewQueries != null )
		{
			return viewQueries.get( index );
		}
		return null;
	}

	/* XML Parsing routines
	 * An element at depth 2 names a view; the text of its "query" child
	 * element at depth 3 is the query of that view.
	 */

	/**
	 * Ignored.
	 */
	@Override
	public void onNotation( int option,
	                        String input )
	{
		// ignore this.
	}

	/**
	 * Called when the parser encounters text in the XML.
	 */
	@Override
	public void appendText( String text )
	{
		// state is the element depth: the root is 1, a view is 2, its children are 3. Only text at
		// depth 3 is collected.
		if( state == 3 )
		{
			textBuffer.append( text );
		}
	}

	/**
	 * ignored.
	 */
	@Override
	public void onSkippedEntity( String value )
	{
	}

	/**
	 * ignored.
	 */
	@Override
	public void onExternalEntity( String value )
	{
	}

	/**
	 * Ignored.
	 */
	@Override
	public void onDocumentEnd()
	{
		// ignore this.
	}

	/**
	 * Ignored.
	 */
	@Override
	public void onDocumentStart()
	{
		// ignore this.
	}

	/**
	 * Called when the parser encounters the end of an element in the XML.
	 */
	@Override
	public void endElement( String elementName )
	{
		switch( state )
		{
			// Closing a view element stores its element name with the last query text read.
			case 2:
				addEntry( elementName, queryText );
				break;
			case 3:
				if( StringUtil.equalsIgnoreCase( "query", elementName ) )
				{
					// Only the text of a "query" child becomes the query. Text of other children
					// is discarded when the next element starts.
					queryText = textBuffer.toString();
					textBuffer.setLength( 0 );
				}
				break;
			default:
		}

		state--;
	}

	/**
	 * Called when the parser encounters a new element in the XML.
	 */
	@Override
	public void startElement( String elementName )
	{
		state++;
		// Clearing at each start keeps only the text of the innermost element.
		textBuffer.setLength( 0 );
	}

	/**
	 * Passes characters of data on to the parser.
	 */
	@Override
	public void characters( char[] buffer,
	                        int start,
	                        int length )
	{
		if( xmlParser != null )
		{
			xmlParser.pushCharacters( buffer, start, length );
		}
	}

	/**
	 * Stores a name-query pair.
	 */
	private void addEntry( String key,
	                       String query )
	{
		viewNames.add( key );
		viewQueries.add( query );
	}

	/**
	 * Reads the views of a file.
	 * @return view name (in any case) to query.
	 */
	public static Map<String, String> readViews( String filename,
	                                             ConnectionInfo connection )
	    throws CatalogException
	{
		UserDefinedViewReader reader = new UserDefinedViewReader( filename, connection );
		reader.open();
		Map<String, String> views = new TreeMap<String, String>( String.CASE_INSENSITIVE_ORDER );
		while( reader.hasNext() )
		{
			views.put( reader.currentName(), reader.currentQuery() );
		}
		return views;
	}
}
