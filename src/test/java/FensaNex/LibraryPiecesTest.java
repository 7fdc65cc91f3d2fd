package FensaNex;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.HexFormat;
import java.util.List;

import org.junit.jupiter.api.Test;

class LibraryPiecesTest {
	private static final HexFormat HEX = HexFormat.of();

	@Test
	void blockCipherStreamRoundTripsWithXtea() throws Exception {
		// Published XTEA vector (big-endian words).
		int[] words = new int[4];
		BlockCipherUtil.expandKey(HEX.parseHex("01020201030404030506060507080807"), words);
		byte[] block = HEX.parseHex("1122221133444433");
		BlockCipherUtil.transform(block, words);
		assertEquals("9f775b19d1c7121d", HEX.formatHex(block));

		byte[] key = HEX.parseHex("000102030405060708090a0b0c0d0e0f");
		byte[] plain = "twenty bytes of text".getBytes();
		byte[] data = plain.clone();
		new BlockCipherStream(key, data, data.length, 7, 99).transform();
		assertFalse(java.util.Arrays.equals(plain, data));
		new BlockCipherStream(key, data, data.length, 7, 99).transform();
		assertArrayEquals(plain, data);

		assertThrows(IllegalArgumentException.class, () -> new BlockCipherStream(new byte[15], data, 8, 0, 0));
	}

	@Test
	void typedListsCastTheirItems() {
		ByteArrayList bytes = new ByteArrayList();
		bytes.items.add(new byte[] { 1 });
		bytes.items.add("text");
		assertEquals(1, bytes.getBytes(0)[0]);
		assertThrows(ClassCastException.class, () -> bytes.getBytes(1));

		ElementList elements = new ElementList();
		NamedEntry entry = new NamedEntry();
		elements.items.add(entry);
		elements.items.add("text");
		assertSame(entry, elements.getElement(0));
		assertThrows(ClassCastException.class, () -> elements.getElement(1));
	}

	@Test
	void metricSetResetClearsInPlace() {
		MetricSet metrics = new MetricSet();
		oca sizes = metrics.sizes;
		metrics.table.put("rows", 3);
		sizes.items.add(10);
		metrics.reset();
		assertSame(sizes, metrics.sizes);
		assertTrue(metrics.table.isEmpty() && sizes.items.isEmpty());
	}

	@Test
	void namedEntryMakesAPlaceholderEntryAndClones() throws Exception {
		NamedEntry unnamed = new NamedEntry();
		assertTrue(unnamed.unnamed);
		assertEquals("entry", unnamed.getEntry().name);

		kaa parent = new kaa(null, "", "parent", "", "parent", new java.util.Vector(), new java.util.Vector(), 0, 1);
		NamedEntry named = new NamedEntry(null, parent, 2, "label");
		assertFalse(named.unnamed);
		assertSame(parent, named.getEntry().parent);
		NamedEntry copy = (NamedEntry) named.clone();
		assertNotSame(named, copy);
		assertSame(named.getEntry(), copy.getEntry());
	}

	@Test
	void delegatingWrapperPassesCallsToAJibAndTellsTheListener() throws Exception {
		List<String> told = new ArrayList<>();
		iib source = new iib() {
		};
		cfd listener = (s, kind, count) -> told.add(kind + "/" + count);
		jib inner = new jib() {
			public bkb[] c() {
				return new bkb[1];
			}

			public Object a(String name, int index) {
				return name + index;
			}

			public Object a(int index) {
				return index * 2;
			}
		};
		DelegatingWrapper wrapper = new DelegatingWrapper(inner, source, listener);
		assertEquals(1, wrapper.c().length);
		assertEquals("x1", wrapper.a("x", 1));
		assertEquals(6, wrapper.a(3));
		assertEquals(List.of("3/1", "3/1"), told);
		wrapper.d = true;
		wrapper.a(3);
		assertEquals(2, told.size());

		DelegatingWrapper empty = new DelegatingWrapper(new scc() {
		}, source, listener);
		assertEquals(0, empty.c().length);
		assertNull(empty.a(3));
		assertEquals(2, told.size());
	}

	@Test
	void headersAndSettingsGiveTheirText() {
		EncodedHeaders headers = new EncodedHeaders();
		headers.setData(new byte[] { 0, 0, (byte) 0xd1 });
		assertEquals(1, headers.a);
		assertEquals("[Http3.Headers] Length(3), EncodedFieldSection(0000d1)", headers.toString());
		assertEquals("13.1", new SessionSettings().getText());
	}

	@Test
	void slidingWindowBufferReadsThroughASmallWindow() throws Exception {
		byte[] input = "abcabcabcxyz".getBytes();
		SlidingWindowBuffer window = new SlidingWindowBuffer();
		window.allocate(4, 2, 2);
		window.setStream(new ByteArrayInputStream(input));
		window.reset();
		StringBuilder read = new StringBuilder();
		for (int i = 0; i < input.length; i++) {
			read.append((char) window.getByte(0));
			if (i == 8) {
				// Three bytes back, "ca" matches "cx" up to the "x".
				assertEquals(1, window.getMatchLength(0, 2, 2));
				assertEquals('b', (char) window.getByte(-1));
			}
			window.moveNext();
		}
		assertEquals("abcabcabcxyz", read.toString());
		assertEquals(0, window.available());
	}
}
