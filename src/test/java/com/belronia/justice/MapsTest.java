/*
 * Tests ModifiableAbstractMap through RecordingMap, which logs its inflate, prePut and postRemove
 * hooks, and tests the three DefaultMap factories: defaults built from a class, from a supplier,
 * and a single constant value. The expected call log fixes the order in which the map runs its
 * hooks.
 */
package com.belronia.justice;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.jupiter.api.Test;

public class MapsTest {
	/** Records its hooks. */
	private static class RecordingMap extends ModifiableAbstractMap<String, Integer> {
		final List<String> calls = new ArrayList<>();

		RecordingMap(Map<String, Integer> data) {
			super(data);
		}

		/**
		 * Logs the call, then runs the inherited inflate so the base behaviour is kept.
		 */
		@Override
		protected void inflate() {
			calls.add("inflate");
			super.inflate();
		}

		@Override
		protected void prePut(String key, Integer value, Integer oldValue, boolean isReplacing) {
			calls.add("prePut " + key + "=" + value + " was " + oldValue);
		}

		@Override
		protected void postRemove(String key, Integer value) {
			calls.add("postRemove " + key + "=" + value);
		}
	}

	@Test
	public void modifiableAbstractMapKeepsEntriesAndCallsItsHooks() {
		// The log shows one inflate, before the first put; prePut gets null as the old value for
		// the new key "b" and 1 when "a" is replaced by 10.
		RecordingMap map = new RecordingMap(Map.of("a", 1));
		assertNull(map.put("b", 2));
		assertEquals(Integer.valueOf(1), map.put("a", 10));
		assertEquals(Integer.valueOf(10), map.get("a"));
		Iterator<Map.Entry<String, Integer>> it = map.entrySet().iterator();
		it.next();
		// Removing through the entry-set iterator fires postRemove with the current value 10; the
		// test relies on "a" being the first entry the iterator yields, which leaves {b=2}.
		it.remove();
		assertEquals(Map.of("b", 2), map);
		assertEquals(List.of("inflate", "prePut b=2 was null", "prePut a=10 was 1", "postRemove a=10"), map.calls);
	}

	@Test
	public void defaultMapSuppliesAndStoresDefaults() {
		// Each missing key gets a new ArrayList, which is stored, so the second get adds to the
		// same list and the map holds one entry.
		DefaultMap<String, ArrayList<String>> lists = DefaultMap.newMapWithDefaultValuesOf(cast(ArrayList.class));
		lists.get("x").add("one");
		lists.get("x").add("two");
		assertEquals(List.of("one", "two"), lists.get("x"));
		assertEquals(1, lists.size());

		AtomicInteger counter = new AtomicInteger();
		// The supplier runs once per missing key: "a" gets 1, "b" gets 2, and "a" again returns
		// its stored 1.
		DefaultMap<String, Integer> numbered = DefaultMap.newMapWithDefaultValueSupplier(counter::incrementAndGet);
		assertEquals(Integer.valueOf(1), numbered.get("a"));
		assertEquals(Integer.valueOf(2), numbered.get("b"));
		assertEquals(Integer.valueOf(1), numbered.get("a"));

		DefaultMap<String, String> constant = DefaultMap.newMapWithDefaultValue("none");
		constant.put("k", "v");
		assertEquals("v", constant.get("k"));
		// A missing key returns the very same default instance, not an equal copy.
		assertSame("none", constant.get("other"));
	}

	/**
	 * Turns the raw Class<ArrayList> into the generic type the factory expects; the cast has no
	 * effect at run time because of erasure.
	 */
	@SuppressWarnings("unchecked")
	private static <T> Class<T> cast(Class<?> c) {
		return (Class<T>) c;
	}
}
