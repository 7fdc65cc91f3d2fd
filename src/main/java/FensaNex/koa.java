package FensaNex;

import java.util.HashMap;

/** Table of values by key that is cleared in place. */
class koa extends HashMap<Object, Object> {
	void c() {
		clear();
	}
}
