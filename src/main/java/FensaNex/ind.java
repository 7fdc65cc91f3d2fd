package FensaNex;

import java.util.List;

/**
 * The running text of LISTAGG.
 */
class ind extends and {
	ind() {
		super(null);
	}

	/** Appends value after the separator: the function's second argument (extra 1), "," when none. */
	public void a(ird value, List<ird> extra, yqd context) {
		String separator = extra != null && extra.size() > 1 ? extra.get(1).asString("") : ",";
		a(h() ? value.asString("") : i() + separator + value.asString(""));
	}
}
