package FensaNex;

import java.util.ArrayList;
import java.util.List;

/**
 * SEQUENCE OF: the elements in a; parsing creates each one with a() until the contents end.
 */
abstract class nd extends BaseRecordCodec {
	List<BaseRecordCodec> a = new ArrayList<>();

	/** Creates an empty element of the type this sequence holds. */
	protected abstract BaseRecordCodec a();

	@Override
	protected int readFrom(byte[] buf, int offset) {
		a.clear();
		while (offset < end) {
			BaseRecordCodec element = a();
			offset = element.parse(buf, offset);
			if (!element.parsed)
				return offset;
			a.add(element);
		}
		return readTail(buf, offset);
	}
}
