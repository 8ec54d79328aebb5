/*
 * Checks BitSetUtil's conversions between long and BitSet, its lists of set and clear bit indexes,
 * and its iterators over them.
 */
package com.belronia.justice;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.BitSet;
import java.util.List;

import org.junit.jupiter.api.Test;

public class BitSetUtilTest {
	@Test
	public void longsAndBitSetsConvertBothWays() {
		// Long.MIN_VALUE sets bit 63, the sign bit; the round trip must keep it.
		long l = 0b1011L | Long.MIN_VALUE;
		BitSet bs = BitSetUtil.bitSetFromLong(l);
		assertEquals("{0, 1, 3, 63}", bs.toString());
		assertEquals(l, BitSetUtil.longFromBitSet(bs));
	}

	@Test
	public void setAndClearBitIndexesAndIteration() {
		BitSet bs = BitSetUtil.bitSetFromLong(0b10110L);
		assertArrayEquals(new int[] {1, 2, 4}, BitSetUtil.getSetBitIndexes(bs));
		// Clear bits are listed below the given length: for 0b10110 and length 6, these are 0, 3
		// and 5.
		assertArrayEquals(new int[] {0, 3, 5}, BitSetUtil.getClearBitIndexes(bs, 6));

		List<Integer> set = new ArrayList<>();
		BitSetUtil.iterateSetBits(bs).forEach(set::add);
		assertEquals(List.of(1, 2, 4), set);
		List<Integer> clear = new ArrayList<>();
		BitSetUtil.iterateClearBits(bs, 6).forEach(clear::add);
		assertEquals(List.of(0, 3, 5), clear);
	}
}
