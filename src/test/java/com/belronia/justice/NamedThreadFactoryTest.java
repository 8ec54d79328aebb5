/*
 * Checks that the single, fixed and cached executors from NamedThreadFactory name their threads
 * after the component with a counter starting at 1, and that dispose lets a pool terminate.
 */
package com.belronia.justice;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

public class NamedThreadFactoryTest {
	@Test
	public void poolThreadsCarryTheComponentName() throws Exception {
		DisposableExecutorService pool = NamedThreadFactory.newSingleThreadExecutor("loader");
		// The task returns the name of the pool thread that ran it.
		assertEquals("loader-1", pool.submit(() -> Thread.currentThread().getName()).get());
		pool.dispose();
		// True only if the pool terminates within 5 seconds of dispose.
		assertTrue(pool.awaitTermination(5, TimeUnit.SECONDS));

		DisposableExecutorService fixed = NamedThreadFactory.newFixedThreadPool("calc", 2);
		DisposableExecutorService cached = NamedThreadFactory.newCachedThreadPool("cache");
		try {
			assertEquals("calc-1", fixed.submit(() -> Thread.currentThread().getName()).get());
			assertEquals("cache-1", cached.submit(() -> Thread.currentThread().getName()).get());
		} finally {
			// Runs even when an assertion fails, so neither pool keeps threads alive after the
			// test.
			fixed.dispose();
			cached.dispose();
		}
	}
}
