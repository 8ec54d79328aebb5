/*
 * Checks each Validator method against passing and failing input, asserting the exact
 * ValidationException message, including how messages with format arguments are filled in.
 */
package com.belronia.justice;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.function.Executable;

public class ValidatorTest {
	/**
	 * Asserts that check throws ValidationException and that its message equals the expected text
	 * exactly.
	 */
	private static void fails(String message, Executable check) {
		assertEquals(message, assertThrows(ValidationException.class, check).getMessage());
	}

	@Test
	public void nullAndEmptyChecks() {
		Validator.isNull(null, "x");
		// isNull rejects any non-null value, even an empty string, while notNull accepts it.
		fails("x must be null.", () -> Validator.isNull("", "x"));
		Validator.notNull("", "x");
		fails("x cannot be null.", () -> Validator.notNull(null, "x"));
		Validator.notEmpty("a", "s");
		// notEmpty rejects the empty string with the same message it uses for null.
		fails("s cannot be empty or null.", () -> Validator.notEmpty("", "s"));
		Validator.noNullElements(new Object[] {"a"}, "arr");
		fails("arr cannot contain null elements.", () -> Validator.noNullElements(new Object[] {"a", null}, "arr"));
		// A null array is reported as null, not as holding null elements; the casts pick the array
		// or the Iterable overload.
		fails("arr cannot be null.", () -> Validator.noNullElements((Object[]) null, "arr"));
		Validator.noNullElements(List.of(), "list");
		fails("list cannot contain null elements.", () -> Validator.noNullElements(Arrays.asList(1, null), "list"));
		fails("list cannot be null.", () -> Validator.noNullElements((Iterable<?>) null, "list"));
	}

	@Test
	public void comparisonChecks() {
		Validator.isTrue(true, "never");
		// Without arguments the message is returned unchanged, so "100%" is not treated as a
		// format.
		fails("100% wrong", () -> Validator.isTrue(false, "100% wrong"));
		// With arguments the message is formatted, giving "got 3".
		fails("got 3", () -> Validator.isTrue(false, "got %d", 3));

		// Both bounds are inclusive, so 5.0 passes and 5.01 fails; strings are compared too, and
		// "b" lies between "a" and "c".
		Validator.isBetween(5.0, 0.0, 5.0, "range");
		fails("range", () -> Validator.isBetween(5.01, 0.0, 5.0, "range"));
		fails("-1.0 out", () -> Validator.isBetween(-1.0, 0.0, 5.0, "%s out", new Object[] {-1.0}));
		Validator.isBetween("b", "a", "c", "letters");
		fails("letters", () -> Validator.isBetween("d", "a", "c", "letters"));
		fails("d is late", () -> Validator.isBetween("d", "a", "c", "%s is late", "d"));

		// Two nulls count as equal, while null against 2 fails.
		Validator.isEqual(null, null, "eq");
		Validator.isEqual(2, 2, "eq");
		fails("eq", () -> Validator.isEqual(null, 2, "eq"));
		fails("2 != 3", () -> Validator.isEqual(2, 3, "%d != %d", 2, 3));

		// Both comparisons are strict, so equal values fail; a null first argument fails with
		// ValidationException and the given message.
		Validator.isLessThan(2, 3, "lt");
		fails("lt", () -> Validator.isLessThan(3, 3, "lt"));
		fails("lt null", () -> Validator.isLessThan(null, 3, "lt %s", "null"));
		Validator.isGreaterThan(3, 2, "gt");
		fails("gt", () -> Validator.isGreaterThan(3, 3, "gt"));
		fails("gt 1", () -> Validator.isGreaterThan(1, 3, "gt %d", 1));
	}
}
