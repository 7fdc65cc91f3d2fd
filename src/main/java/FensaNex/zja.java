package FensaNex;

/** Owner that collects the elements created under it. */
interface zja {
	void add(BaseRecordCodec element);
}
