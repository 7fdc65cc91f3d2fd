package FensaNex;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The window function node the engine runs. It sorts each PARTITION BY group by the ORDER BY of
 * its OVER clause, feeds the rows of each row's frame to the WindowAggregate and keeps the result
 * of every row. The frame is the rows up to the current row and its peers when the accumulator
 * requires order, the whole partition otherwise. It gives the accumulators the facts of the
 * frame: the offset argument of LAG, LEAD and NTH_VALUE, whether the fed row is the current row,
 * and the number of rows of the partition. For LAG, LEAD and NTH_VALUE the state holds the
 * position of the row whose argument is the result.
 */
class hrd extends WindowAggregate {
	private final hlb definition;
	private final boolean positional;
	private final Map<Object[], Object> results = new IdentityHashMap<Object[], Object>();

	hrd(hlb definition, rqd select) {
		super(definition, select);
		this.definition = definition;
		setAlias(definition.getAlias());
		this.positional = StringUtil.contains(new String[] { uod.n, uod.o, uod.p }, definition.a());
		if (definition.getArgs().isEmpty())
			replaceChild(null, new rpd(new ValueLiteral(mnb.NUMBER, "1"), this, null));
		for (qqd arg : definition.getArgs())
			replaceChild(null, arg instanceof ColumnReference ? arg : new rpd(arg, this, null));
	}

	/** Computes the result of every row; rows are the query's rows after JOIN and WHERE. */
	void compute(List<Object[]> rows) throws Exception {
		List<QueryDescriptor.OrderItem> order = definition.getOrderBy();
		validate(getSelect(), order.isEmpty() ? null : definition);
		brd all = new brd(rows);
		Map<Object[], Object[]> keys = new IdentityHashMap<Object[], Object[]>();
		Map<List<Object>, List<Object[]>> partitions = new LinkedHashMap<List<Object>, List<Object[]>>();
		for (int r = 0; r < rows.size(); r++) {
			all.setPosition(r);
			List<Object> partition = new ArrayList<Object>();
			for (qqd e : definition.getPartitionBy())
				partition.add(e.e(all).i());
			keys.put(rows.get(r), QueryEngine.sortKey(order, all));
			partitions.computeIfAbsent(partition, p -> new ArrayList<Object[]>()).add(rows.get(r));
		}
		for (List<Object[]> part : partitions.values()) {
			part.sort((x, y) -> QueryEngine.compare(keys.get(x), keys.get(y), order));
			brd window = new brd(part);
			for (int i = 0; i < part.size(); i++) {
				window.setCurrent(i);
				setWindow(window, i, false);
				int last = part.size() - 1;
				if (requiresOrder())
					for (last = i; last + 1 < part.size() && QueryEngine.compare(keys.get(part.get(last + 1)), keys.get(part.get(i)), order) == 0;)
						last++;
				setFrameStart(0);
				setFrameEnd(last);
				ird state = null;
				for (int j = getFrameStart(); j <= getFrameEnd(); j++) {
					window.setPosition(j);
					state = computeValue(window);
				}
				window.setState(i, state);
				window.setPosition(i);
				setWindow(window, i, true);
				results.put(part.get(i), evaluate(window).i());
			}
		}
	}

	/** The result computed for the row. */
	@Override
	public ird e(brd row) {
		return new kud(results.get(row.getRow()));
	}

	@Override
	public ird evaluate(brd window) throws Exception {
		ird result = super.evaluate(window);
		if (!positional)
			return result;
		if (result.h())
			return getExtraArgs().size() > 2 ? getExtraArgs().get(2).e(window) : new kud(null);
		int position = window.getPosition();
		window.setPosition(((Long) result.i()).intValue());
		try {
			return getChildren().get(0).e(window);
		} finally {
			window.setPosition(position);
		}
	}

	@Override
	public ygb b(int position, int scope) {
		return positional ? getChildren().get(0).b(position, scope) : super.b(position, scope);
	}

	@Override
	protected ird argumentValue(brd window) throws Exception {
		return positional ? new kud(Long.valueOf(window.getPosition())) : super.argumentValue(window);
	}

	@Override
	protected int defaultOffset() throws Exception {
		if (!positional)
			return 0;
		return getExtraArgs().size() > 1 ? ((Number) getExtraArgs().get(1).e(getWindow()).i()).intValue() : 1;
	}

	@Override
	protected boolean defaultFlag() {
		return getWindow().getPosition() == getWindow().getCurrent();
	}

	@Override
	protected int defaultValue() {
		return getWindow().getRows().size();
	}
}
