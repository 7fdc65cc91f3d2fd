package FensaNex;

import java.util.ArrayList;

/**
 * An ordered list of the items of a DDL statement, such as its columns.
 */
public class ItemList<T> extends ArrayList<T> {
}
