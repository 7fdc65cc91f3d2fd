package FensaNex;

/**
 * Base of the script-level functions, which take their arguments as strings (SIGN, the blob link,
 * the quote escaper). Each kind of function adds its call through its own interface.
 */
public abstract class ExtensionFunction {
}
