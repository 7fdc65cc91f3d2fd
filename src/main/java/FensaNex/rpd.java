package FensaNex;

/**
 * An expression that stands on its own as an argument of another node (the parent), with an
 * alias.
 */
class rpd extends qqd {
	private final qqd expression;

	rpd(qqd expression, rqd parent, String alias) {
		this.expression = expression;
		setAlias(alias);
	}

	@Override
	public void a(yqd context) throws Exception {
		expression.a(context);
	}

	@Override
	public ird e(brd window) throws Exception {
		return expression.e(window);
	}

	@Override
	public boolean k() {
		return expression.k();
	}

	@Override
	public ygb b(int position, int scope) {
		return expression.b(position, scope);
	}
}
