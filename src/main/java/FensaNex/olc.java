package FensaNex;

/**
 * A ScalarFunction that also holds the function registry it was created by.
 */
abstract class olc extends ScalarFunction {
	protected final nlc functions;

	olc(nlc functions, String name, int type, int minArgs, int maxArgs) {
		super(name, type, minArgs, maxArgs);
		this.functions = functions;
	}
}
