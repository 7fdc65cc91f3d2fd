package FensaNex;

/** A type of ConfigProvider, which nothing in the driver implements. */
public interface PrimaryConfig {
}
