package FensaNex;

/**
 * The names of the window aggregates WindowAggregate knows.
 */
class uod {
	static final String b = "AVG";
	static final String c = "STDDEV_POP";
	static final String d = "STDDEV_SAMP";
	static final String e = "VARIANCE";
	static final String f = "VAR_POP";
	static final String g = "TOTAL";
	static final String h = "SUM";
	static final String i = "MIN";
	static final String j = "MAX";
	static final String k = "COUNT";
	static final String l = "COUNT_BIG";
	static final String m = "LISTAGG";
	static final String n = "LAG";
	static final String o = "LEAD";
	static final String p = "NTH_VALUE";
	static final String q = "NTILE";
	static final String r = "CUME_DIST";

	/** The name WindowAggregate knows for a window function name (STRING_AGG is LISTAGG ...). */
	static String a(String name) {
		switch (name) {
		case "STRING_AGG": return m;
		case "STDDEV": return d;
		case "VAR_SAMP": return e;
		default: return name;
		}
	}
}
