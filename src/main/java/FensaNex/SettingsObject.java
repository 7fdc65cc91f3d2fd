package FensaNex;

/**
 * Base of the objects that hold a stream's settings and counters.
 */
public abstract class SettingsObject {
}
