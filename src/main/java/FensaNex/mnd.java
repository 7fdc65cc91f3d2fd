package FensaNex;

import java.util.List;

/**
 * A function node that aggregates rows, such as a window aggregate: its name, the query it
 * belongs to, its children, and the steps the window operator runs.
 */
abstract class mnd extends qqd {
	private final String name;
	private final rqd select;

	mnd(String name, rqd select) {
		this.name = name;
		this.select = select;
	}

	/** The function name. */
	public String y() {
		return name;
	}

	/** The query the node belongs to. */
	public rqd getSelect() {
		return select;
	}

	/** Replaces the child source by dest; a null source adds dest. */
	public abstract void replaceChild(qqd source, qqd dest);

	public abstract List<qqd> getChildren();

	public abstract boolean isConstant();

	/** True when the node has a value without the rows around it. */
	public abstract boolean l();

	/** True when the node aggregates rows. */
	public abstract boolean m();

	/** True when the result is an average (a fraction). */
	public abstract boolean o();

	/** True when the node counts rows. */
	public abstract boolean af_();

	public abstract void bind(yqd context) throws Exception;

	/** Feeds the window's row at its position to the running state and returns that state. */
	protected abstract ird computeValue(brd window) throws Exception;

	/** The result for the window's current row. */
	public abstract ird evaluate(brd window) throws Exception;

	protected abstract ygb getColumnInfo(int position, int pos);

	@Override
	public ird e(brd window) throws Exception {
		return evaluate(window);
	}

	@Override
	public void a(yqd context) throws Exception {
		bind(context);
	}

	@Override
	public ygb b(int position, int scope) {
		return getColumnInfo(position, scope);
	}
}
