package FensaNex;

/**
 * StringEscaper provides a function to escape all single quotes in a given
 * string with an additional single quote.
 */
public class StringEscaper
	extends ExtensionFunction
	implements EscapeFunction
	{
	/**
	 * Escape the single quotes characters in the string.
	 * @param operand Value on which the escaping is applied.
	 * @param escapes Array of strings which contain the literal escapes to be applied.
	 * @return String where all the single quotes characters are escaped.
	 * @throws DataException if anything goes wrong.
	 */
	@Override
	public String escape( String operand, String[] escapes )
		throws DataException
		{
		// Null and empty both yield "". Otherwise each single quote is doubled, for example
		// O'Brien becomes O''Brien.
		if( StringUtil.isNullOrEmpty( operand ))
		{
			return "";
		}

		return StringUtil.escapeSingleQuotes( operand );
		}

	}
