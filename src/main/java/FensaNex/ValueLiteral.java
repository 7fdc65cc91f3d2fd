package FensaNex;

import java.math.BigDecimal;

/**
 * A literal of the SQL text, or a '?' parameter whose value is set before the query runs.
 */
public class ValueLiteral extends qqd {
	private final mnb kind;
	private Object value;

	public ValueLiteral(mnb kind, String text) {
		this.kind = kind;
		if (kind == mnb.STRING)
			value = text;
		else if (kind == mnb.NUMBER)
			value = text.contains(".") || text.length() > 18 ? (Object) new BigDecimal(text) : text.length() < 10 ? (Object) Integer.valueOf(text) : Long.valueOf(text);
		else if (kind == mnb.BOOLEAN)
			value = Boolean.valueOf(text);
	}

	public boolean isParameter() {
		return kind == mnb.PARAMETER;
	}

	/** Sets the value of a '?' parameter. */
	public void set(Object value) {
		this.value = value;
	}

	@Override
	public ird getValue() {
		return new kud(value);
	}

	@Override
	public ird e(brd window) {
		return getValue();
	}

	@Override
	public boolean k() {
		return true;
	}

	@Override
	public ygb b(int position, int scope) {
		int type = getValue().p();
		return () -> type == java.sql.Types.NULL ? java.sql.Types.VARCHAR : type;
	}

	@Override
	public String toString() {
		if (value == null)
			return "NULL";
		return value instanceof Number || value instanceof Boolean ? value.toString() : "'" + StringUtil.escapeSingleQuotes(value.toString()) + "'";
	}
}
