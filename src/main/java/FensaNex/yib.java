package FensaNex;

/**
 * The ColumnDefinition of a computed result column, built from the full set of column facts.
 */
class yib extends ColumnDefinition implements ygb {
	yib(int ordinal, String catalog, String schema, String table, String baseTable, String baseName, String label, int type, int flags, int scale, int size,
			int precision, boolean key, boolean autoIncrement, boolean readOnly, boolean nullable, boolean searchable, boolean caseSensitive,
			boolean currency, String description, String defaultValue, String format) {
		super(label, type);
		setOrdinal(ordinal);
		setKey(key);
		setScale(scale);
		setSize(size);
		setNullable(nullable);
	}

	@Override
	public int i() {
		return getDataType();
	}
}
