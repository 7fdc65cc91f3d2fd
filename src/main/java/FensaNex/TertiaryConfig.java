package FensaNex;

/**
 * A type of the ConfigProvider interface; nothing in the driver implements that interface.
 */
public interface TertiaryConfig {
}
