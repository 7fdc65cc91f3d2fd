package FensaNex;

import java.math.BigDecimal;
import java.math.MathContext;
import java.util.Date;

/**
 * Arithmetic on values: BigDecimal when either side is one, double when either side is a
 * floating type, long otherwise. A NULL side gives NULL.
 */
class ond {
	/** The kinds of value, with their java.sql.Types code. */
	enum kb {
		a(Byte.class, java.sql.Types.TINYINT), b(Short.class, java.sql.Types.SMALLINT), c(Integer.class, java.sql.Types.INTEGER),
		d(Long.class, java.sql.Types.BIGINT), e(Float.class, java.sql.Types.REAL), f(Double.class, java.sql.Types.DOUBLE),
		g(String.class, java.sql.Types.VARCHAR), h(Boolean.class, java.sql.Types.BOOLEAN), i(Date.class, java.sql.Types.TIMESTAMP),
		j(BigDecimal.class, java.sql.Types.DECIMAL), k(Object.class, java.sql.Types.OTHER);

		private final Class<?> cls;
		final int type;

		kb(Class<?> cls, int type) {
			this.cls = cls;
			this.type = type;
		}

		public int a() {
			return ordinal();
		}

		static kb of(Object value) {
			for (kb k : values())
				if (k.cls.isInstance(value))
					return k;
			return k;
		}
	}

	/** x + y */
	static ird a(ird x, ird y, yqd context) {
		return new kud(apply(x.i(), y.i(), '+'));
	}

	/** x - y */
	static ird b(ird x, ird y, yqd context) {
		return new kud(apply(x.i(), y.i(), '-'));
	}

	/** x / n, as a decimal or a double; NULL when n is 0. */
	static ird a(ird x, long n) {
		Object v = x.i();
		if (v == null || n == 0)
			return new kud(null);
		if (v instanceof BigDecimal)
			return new kud(((BigDecimal) v).divide(BigDecimal.valueOf(n), MathContext.DECIMAL64));
		return new kud(Double.valueOf(((Number) v).doubleValue() / n));
	}

	private static Object apply(Object x, Object y, char op) {
		if (x == null || y == null)
			return null;
		if (x instanceof BigDecimal || y instanceof BigDecimal)
			return op == '+' ? ird.decimal(x).add(ird.decimal(y)) : ird.decimal(x).subtract(ird.decimal(y));
		Number nx = (Number) x, ny = (Number) y;
		if (nx instanceof Double || nx instanceof Float || ny instanceof Double || ny instanceof Float)
			return Double.valueOf(op == '+' ? nx.doubleValue() + ny.doubleValue() : nx.doubleValue() - ny.doubleValue());
		return Long.valueOf(op == '+' ? nx.longValue() + ny.longValue() : nx.longValue() - ny.longValue());
	}
}
