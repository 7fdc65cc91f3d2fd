package FensaNex;

/** Item listed by a jib. */
interface bkb {
}
