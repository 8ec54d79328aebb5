/*
 * Checks ArrayUtil's helpers for filling lists, building int and double arrays, deep-copying
 * nested arrays, and turning nested lists into padded two-dimensional arrays.
 */
package com.belronia.justice;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

public class ArrayUtilTest {
	@Test
	public void buildsFillsAndCopiesArrays() {
		List<Object> list = new ArrayList<>();
		// addMany adds the same object n times, while addManyInstances makes a new instance from
		// the class for each slot, so the two StringBuilders are distinct.
		ArrayUtil.addMany(list, "foo", 2);
		ArrayUtil.addManyInstances(list, StringBuilder.class, 2);
		assertEquals(List.of("foo", "foo"), list.subList(0, 2));
		assertNotSame(list.get(2), list.get(3));

		// Both ends of the range are included: 3 to 6 gives four values.
		assertArrayEquals(new int[] {3, 4, 5, 6}, ArrayUtil.newIntRangeAsArray(3, 6));
		assertArrayEquals(new int[] {7, 7, 7}, ArrayUtil.newIntArray(3, 7));
		assertArrayEquals(new int[] {7}, ArrayUtil.newSingletonIntArray(7));
		assertArrayEquals(new double[] {0.5, 0.5}, ArrayUtil.newDoubleArray(2, 0.5));
		assertArrayEquals(new double[] {0.5}, ArrayUtil.newSingletonDoubleArray(0.5));

		int[][] original = {{1, 2}, {3}};
		// The copy is deep: writing to copy[0][0] leaves the original row unchanged, and the inner
		// arrays are different objects.
		int[][] copy = (int[][]) ArrayUtil.copyNDimensionalArray(original);
		copy[0][0] = 9;
		assertArrayEquals(new int[] {1, 2}, original[0]);
		assertArrayEquals(new int[] {3}, copy[1]);
		assertNotSame(original[1], copy[1]);
		// Null elements are copied as null.
		assertArrayEquals(new Object[] {"a", null}, (Object[]) ArrayUtil.copyNDimensionalArray(new Object[] {"a", null}));
	}

	@Test
	public void twoDimensionalArraysFromNestedCollections() {
		String[][] strings = ArrayUtil.to2DArray(List.of(List.of("a", "b"), List.of("c", "d", "e")), String.class);
		// Rows shorter than the longest row are padded with null, here to width 3; an empty outer
		// list gives a zero-length array.
		assertArrayEquals(new String[][] {{"a", "b", null}, {"c", "d", "e"}}, strings);
		assertEquals(0, ArrayUtil.to2DArray(List.<List<String>>of(), String.class).length);

		double[][] numbers = ArrayUtil.to2DDoubleArray(List.of(List.of(1, 2.5), List.of(3L)));
		// Integer, Double and Long items all become doubles, and padding uses 0.
		assertArrayEquals(new double[][] {{1, 2.5}, {3, 0}}, numbers);

		ValidationException e = assertThrows(ValidationException.class,
				() -> ArrayUtil.to2DDoubleArray(List.of(List.of(1), List.of(2, 3)), true));
		assertEquals("to2DArray: inner lists are not the same size", e.getMessage());
	}
}
