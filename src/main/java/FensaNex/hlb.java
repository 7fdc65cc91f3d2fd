package FensaNex;

import java.util.List;

/**
 * A function call of the SQL text, with its OVER clause when it is a window function. A scalar
 * function is looked up by name when the call is bound.
 */
class hlb extends qqd {
	private final String name;
	private final String text;
	private final List<qqd> args;
	private final List<qqd> partitionBy;
	private final List<QueryDescriptor.OrderItem> orderBy;
	private ScalarFunction function;
	private EvaluationContext context;

	/** partitionBy and orderBy are null for a call without OVER. */
	hlb(String name, String text, List<qqd> args, List<qqd> partitionBy, List<QueryDescriptor.OrderItem> orderBy) {
		this.name = name;
		this.text = text;
		this.args = args;
		this.partitionBy = partitionBy;
		this.orderBy = orderBy;
	}

	/** The function name. */
	public String a() {
		return name;
	}

	/** The call as written, without its OVER clause. */
	public String getText() {
		return text;
	}

	List<qqd> getArgs() {
		return args;
	}

	boolean isWindow() {
		return partitionBy != null;
	}

	List<qqd> getPartitionBy() {
		return partitionBy;
	}

	List<QueryDescriptor.OrderItem> getOrderBy() {
		return orderBy;
	}

	/** Binds the arguments and the function; a window function's arguments are its WindowAggregate's to bind. */
	@Override
	public void a(yqd context) throws Exception {
		if (isWindow()) {
			for (qqd e : partitionBy)
				e.a(context);
			for (QueryDescriptor.OrderItem o : orderBy)
				o.expression.a(context);
			return;
		}
		this.function = context.function(name);
		this.context = (EvaluationContext) context;
		for (qqd arg : args)
			arg.a(context);
	}

	/** A window function's definition has no value of its own: its WindowAggregate gives it. */
	@Override
	public ird e(brd window) throws Exception {
		if (isWindow())
			return new kud(null);
		Object[] values = new Object[args.size()];
		for (int i = 0; i < values.length; i++)
			values[i] = args.get(i).e(window).i();
		return new kud(function.evaluate(context, values));
	}

	@Override
	public ygb b(int position, int scope) {
		return function::getType;
	}

	@Override
	public boolean k() {
		for (qqd arg : args)
			if (!arg.k())
				return false;
		return !isWindow();
	}

	@Override
	public void collect(List<qqd> out) {
		out.add(this);
		for (qqd arg : args)
			arg.collect(out);
	}

	@Override
	public String toString() {
		return text;
	}
}
