package FensaNex;

/** Object a wrapper (ffd) wraps. */
interface scc {
}
