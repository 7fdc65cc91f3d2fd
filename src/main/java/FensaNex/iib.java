package FensaNex;

/** Source a wrapper names when it tells its listener (cfd) of a call. */
interface iib {
}
