package FensaNex;

import java.util.List;

/**
 * An expression node: a column reference, a literal, a function call or a window aggregate. A
 * select item keeps its alias here.
 */
abstract class qqd extends rqd {
	private String alias;

	public String getAlias() {
		return alias;
	}

	public void setAlias(String alias) {
		this.alias = alias;
	}

	/** Binds the node (its column references and functions) to the rows of the context. */
	public void a(yqd context) throws Exception {
	}

	/** The value at the window's current row. */
	public abstract ird e(brd window) throws Exception;

	/** Evaluates the node at the window's current row for what that does to nested nodes. */
	public void d(brd window) throws Exception {
		e(window);
	}

	/** The column info of the value; position is the select position (-1 when none). */
	public abstract ygb b(int position, int scope);

	/** The table the expression's columns come from; the engine does not track it (null). */
	public String n() {
		return null;
	}

	/** The value without a row: the literal or parameter value, NULL for other nodes. */
	public ird getValue() {
		return new kud(null);
	}

	/** Adds this node and the nodes under it to out. */
	public void collect(List<qqd> out) {
		out.add(this);
	}
}
