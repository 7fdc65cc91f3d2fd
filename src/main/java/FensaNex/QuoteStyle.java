package FensaNex;

/**
 * How a dialect writes identifiers: pattern wraps a name (String.format, %s is the name),
 * parameterMarker is the text of a statement parameter, options are the dialect's quoting switches.
 */
public class QuoteStyle {
	private final String pattern;
	private final String parameterMarker;
	private final boolean[] options;

	public QuoteStyle(String pattern, String parameterMarker, boolean... options) {
		this.pattern = pattern;
		this.parameterMarker = parameterMarker;
		this.options = options;
	}

	public String apply(String name) {
		return String.format(pattern, name);
	}

	public String getParameterMarker() {
		return parameterMarker;
	}

	public boolean getOption(int index) {
		return options[index];
	}
}
