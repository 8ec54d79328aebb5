/*
 * Tests the iteration helpers: CachingIterable's batched reads, counted through a CountingIterable
 * wrapped around the source, and its retained copies; Chunkify splitting accepted elements into
 * fixed-size lists; FunctionIterable filtering inputs, mapping them and filtering outputs while
 * reporting each kept output; and the hook calls IteratorWrapper makes around next, remove and
 * hasNext. ONE_TO_SEVEN is an immutable list shared by the tests, so a test that needs to mutate
 * its source copies it first.
 */
package com.belronia.justice;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.junit.jupiter.api.Test;

import com.google.common.collect.Lists;

public class IterablesTest {
	private static final List<Integer> ONE_TO_SEVEN = List.of(1, 2, 3, 4, 5, 6, 7);

	@Test
	public void cachingIterableReadsTheSourceInBatchesAndCountingIterableCountsThem() {
		CountingIterable<Integer> source = new CountingIterable<>(ONE_TO_SEVEN);
		// Getting the iterator already reads a first batch of 3, before any call to next.
		Iterator<Integer> it = new CachingIterable<>(source, 3).iterator();
		assertEquals(3, source.getCount());
		List<Integer> seen = Lists.newArrayList(it.next(), it.next(), it.next());
		assertEquals(3, source.getCount());
		// The fourth next finds the cached batch used up and reads the next three, moving the
		// count from 3 to 6.
		seen.add(it.next());
		assertEquals(6, source.getCount());
		// The last batch holds only 7, so the count ends at 7 rather than 9.
		it.forEachRemaining(seen::add);
		assertEquals(ONE_TO_SEVEN, seen);
		assertEquals(7, source.getCount());
	}

	@Test
	public void cachingIterableRetainsACopy() {
		List<Integer> source = new ArrayList<>(ONE_TO_SEVEN);
		// Built from the list with the flag set to true, this one must still return all seven
		// values after the list is cleared below.
		CachingIterable<Integer> copy = new CachingIterable<>(source, true);
		// Built from an iterator, which can be walked only once; reading it twice below shows the
		// elements are cached and replayed.
		CachingIterable<Integer> drained = new CachingIterable<>(source.iterator());
		source.clear();
		assertEquals(ONE_TO_SEVEN, Lists.newArrayList(copy));
		assertEquals(ONE_TO_SEVEN, Lists.newArrayList(drained));
		assertEquals(ONE_TO_SEVEN, Lists.newArrayList(drained));
	}

	@Test
	public void chunkifySplitsTheAcceptedElements() {
		// The filter keeps 1, 3, 5 and 7; with chunks of 3 that gives [1, 3, 5] and a short last
		// chunk [7].
		Chunkify<Integer> odd = new Chunkify<>(ONE_TO_SEVEN, 3, i -> i % 2 == 1);
		assertEquals(List.of(List.of(1, 3, 5), List.of(7)), Lists.newArrayList(odd));
		// Without a size, all seven elements come back as one chunk here.
		assertEquals(List.of(ONE_TO_SEVEN), Lists.newArrayList(new Chunkify<>(ONE_TO_SEVEN)));
		ValidationException e = assertThrows(ValidationException.class, () -> new Chunkify<>(ONE_TO_SEVEN, 0));
		assertEquals("Chunk size must be a positive integer greater than zero", e.getMessage());
	}

	@Test
	public void functionIterableFiltersMapsAndReportsEachOutput() {
		List<String> produced = new ArrayList<>();
		// "bb" is dropped by the input filter, and "a" maps to 1, which the output filter drops,
		// leaving 3 and 4; outputProduced is called only for those two, after filtering.
		FunctionIterable<String, Integer> lengths = new FunctionIterable<String, Integer>(
				List.of("a", "bb", "ccc", "dddd"), String::length, s -> !s.equals("bb"), n -> n > 1) {
			@Override
			protected void outputProduced(String input, Integer output, Iterator<Integer> iterator) {
				produced.add(input + "=" + output);
			}
		};
		assertEquals(List.of(3, 4), Lists.newArrayList(lengths));
		assertEquals(List.of("ccc=3", "dddd=4"), produced);
	}

	@Test
	public void iteratorWrapperCallsItsHooks() {
		List<String> list = new ArrayList<>(List.of("a", "b"));
		List<String> calls = new ArrayList<>();
		IteratorWrapper<String> it = new IteratorWrapper<String>(list.iterator()) {
			@Override
			protected void preNext(String last) {
				calls.add("preNext " + last);
			}

			@Override
			protected void postNext(String last) {
				calls.add("postNext " + last);
			}

			@Override
			protected void preRemove(String last) {
				calls.add("preRemove " + last);
			}

			@Override
			protected void postRemove(String last) {
				calls.add("postRemove " + last);
			}

			@Override
			protected void postHasNext(boolean hasNext) {
				calls.add("hasNext " + hasNext);
			}
		};
		// preNext receives the previously returned element, null before the first next, while
		// postNext receives the new one.
		it.next();
		it.next();
		// Both remove hooks receive "b", the last element returned, and the underlying list loses
		// it.
		it.remove();
		assertFalse(it.hasNext());
		assertEquals(List.of("a"), list);
		assertEquals(List.of("preNext null", "postNext a", "preNext a", "postNext b", "preRemove b", "postRemove b",
				"hasNext false"), calls);
	}
}
