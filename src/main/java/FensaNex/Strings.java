package FensaNex;

/**
 * The name the feed classes use for StringUtil; it adds nothing of its own.
 */
class Strings extends StringUtil {
}
