package com.belronia.justice;

import java.util.Iterator;

/**
 * Helper class that contains methods for validating input parameters. 
 */
public class Validator {
	/**
	 * Ensures that the parameter is null, throws a <code>ValidationException</code>
	 * if the field is non-null.
	 * @param obj The object to validate
	 * @param name The name to use for the field in the resulting exception.
	 */
	public static void isNull(Object obj, String name) {
		if (obj != null) {
			throw new ValidationException(name + " must be null.");
		}
	}
	
	/**
	 * Ensures that the parameter isn't null, throws a <code>ValidationException</code>
	 * if the field is null.
	 * @param obj The object to validate
	 * @param name The name to use for the field in the resulting exception.
	 */
	public static void notNull(Object obj, String name) {
		if (obj == null) {
			throw new ValidationException(name + " cannot be null.");
		}
	}
	
	/**
	 * Ensures that the parameter isn't null or empty. Throws a <code>ValidationException</code>
	 * if the parameter is null or empty.
	 * @param s The string to validate
	 * @param name The name to use for the field in the resulting exception.
	 */
	public static void notEmpty(String s, String name) {
		// The message names both null and empty, matching what StringUtil.isEmpty rejects here.
		if (StringUtil.isEmpty(s)) {
			throw new ValidationException(name + " cannot be empty or null.");
		}
	}

	/**
	 * Ensures that the parameter isn't null and contains no null elements. 
	 * Throws a <code>ValidationException</code> if the parameter is null or contains one or
	 * more null elements.
	 * @param array The array to validate
	 * @param name The name to use for the field in the resulting exception.
	 */
	public static void noNullElements(Object[] array, String name) {
		if (array == null) {
			throw new ValidationException(name + " cannot be null.");
		}
		// Stops at the first null; an empty array passes.
		for (Object o : array) {
			if (o == null) {
				throw new ValidationException(name + " cannot contain null elements.");
			}
		}
	}
	
	/**
	 * Ensures that the parameter isn't null and contains no null elements. 
	 * Throws a <code>ValidationException</code> if the parameter is null or contains one or
	 * more null elements.
	 * @param iterable The collection to validate
	 * @param name The name to use for the field in the resulting exception.
	 */
	public static void noNullElements(Iterable<?> iterable, String name) {
		if (iterable == null) {
			throw new ValidationException(name + " cannot be null.");
		}
		// Walks the iterable once through a fresh iterator; an empty iterable passes.
		Iterator<?> iter = iterable.iterator();
		while (iter.hasNext()) {
			if (iter.next() == null) {
				throw new ValidationException(name + " cannot contain null elements.");				
			}
		}
	}
	
	/**
	 * Used to validate that an arbitrary expression returned <code>true</code>.
	 */
	public static void isTrue(final boolean bool, final String errMsg) {
		if (!bool) {
			throw new ValidationException(errMsg);
		}
	}

	/**
	 * Used to validate that an arbitrary expression returned <code>true</code>.
	 */
	public static void isTrue(final boolean bool, final String errMsg, Object... args ) {
		if (!bool) {
			// The message is formatted only on failure, so passing checks skip the formatting
			// cost. errMsg must match args; a missing argument makes String.format throw instead
			// of ValidationException. A call without extra args picks the overload above, where
			// '%' is not interpreted.
			String msg = String.format(errMsg, args);
			throw new ValidationException(msg);
		}
	}

	/**
	 * Checks that the value is in between low (inclusive) and high (inclusive). Throws
	 * a ValidationException if it's not.
	 * @param value The value to test.
	 * @param min The low value for the range.
	 * @param max The high value for the range
	 * @param errMsg The error message to use if the value is outside the range.
	 */
	public static void isBetween(final double value, final double min, final double max, final String errMsg) {
		// Both ends are inclusive: with range 0 to 5, 5 passes and 5.01 fails.
		if (value < min || value > max) {
			throw new ValidationException(errMsg);
		}
	}
	
	/**
	 * Checks that the value is in between low (inclusive) and high (inclusive). Throws
	 * a ValidationException if it's not. 
	 * @param value The value to test.
	 * @param min The low value for the range.
	 * @param max The high value for the range
	 * @param errMsg The error message to use if the value is outside the range. Can contain
	 *               string formatting, and must if args are given.
	 * @param args Arg for the error message.
	 */
	public static void isBetween(final double value, final double min, final double max, final String errMsg, Object... args) {
		if (value < min || value > max) {
			String msg = String.format(errMsg, args);
			throw new ValidationException(msg);
		}
	}

	/**
	 * Checks that the value is in between low (inclusive) and high (inclusive). Throws
	 * a ValidationException if it's not.
	 * @param value The value to test.
	 * @param min The low value for the range.
	 * @param max The high value for the range
	 * @param errMsg The error message to use if the value is outside the range.
	 */
	public static <V, T1 extends Comparable<? super V>, T2 extends Comparable<? super V>> 
		void isBetween(final V value, final T1 min, final T2 max, final String errMsg) {
		
		// Compared from the bounds' side, so value need not be Comparable itself; min and max must
		// be non-null.
		if (min.compareTo(value) > 0 || max.compareTo(value) < 0) {
			throw new ValidationException(errMsg);
		}
	}
	
	/**
	 * Checks that the value is in between low (inclusive) and high (inclusive). Throws
	 * a ValidationException if it's not. 
	 * @param value The value to test.
	 * @param min The low value for the range.
	 * @param max The high value for the range
	 * @param errMsg The error message to use if the value is outside the range. Can contain
	 *               string formatting, and must if args are given.
	 * @param args Arg for the error message.
	 */
	public static <V, T1 extends Comparable<? super V>, T2 extends Comparable<? super V>> 
			void isBetween(final V value, final T1 min, final T2 max, final String errMsg, Object... args) {
		
		if (min.compareTo(value) > 0 || max.compareTo(value) < 0) {
			String msg = String.format(errMsg, args);
			throw new ValidationException(msg);
		}
	}
	
	/**
	 * Used to validate that object o1 equals object o2.
	 */
	public static void isEqual(final Object o1, final Object o2, final String errMsg) {
		// Two nulls count as equal; a null against a non-null fails. Otherwise the result depends
		// on o1's equals.
		if (o1 == null) {
			if (o2 != null) {
				throw new ValidationException(errMsg);				
			}
		} else if (!o1.equals(o2)) {
			throw new ValidationException(errMsg);
		}
	}

	/**
	 * Used to validate that object o1 equals object o2.
	 */
	public static void isEqual(final Object o1, final Object o2, final String errMsg, Object... args) {
		if (o1 == null) {
			if (o2 != null) {
				String msg = String.format(errMsg, args);
				throw new ValidationException(msg);				
			}
		} else if (!o1.equals(o2)) {
			String msg = String.format(errMsg, args);
			throw new ValidationException(msg);
		}
	}

	/**
	 * Used to validate that t1 is less than t2.
	 */
	public static <T1 extends Comparable<? super T2>, T2> void isLessThan(
			T1 t1, T2 t2, String errMsg) {
		
		// Strict: equal values fail, e.g. isLessThan(3, 3, ...) throws. A null on either side also
		// fails rather than raising a NullPointerException.
		if (t1 == null || t2 == null || t1.compareTo(t2) >= 0) {
			throw new ValidationException(errMsg);
		}
	}
	
	/**
	 * Used to validate that t1 is less than t2.
	 */
	public static <T1 extends Comparable<? super T2>, T2> void isLessThan(
			T1 t1, T2 t2, String errMsg, Object... args) {
		
		if (t1 == null || t2 == null || t1.compareTo(t2) >= 0) {
			String msg = String.format(errMsg, args);
			throw new ValidationException(msg);
		}
	}

	/**
	 * Used to validate that t1 is greater than t2.
	 */
	public static <T1 extends Comparable<? super T2>, T2> void isGreaterThan(
			T1 t1, T2 t2, String errMsg) {
		
		// Strict: equal values fail. A null on either side also fails with a ValidationException.
		if ((t1 == null) || (t2 == null) || (t1.compareTo(t2) <= 0)) {
			throw new ValidationException(errMsg);
		}
	}
	
	/**
	 * Used to validate that t1 is greater than t2.
	 */
	public static <T1 extends Comparable<? super T2>, T2> void isGreaterThan(
			T1 t1, T2 t2, String errMsg, Object... args) {
		
		if ((t1 == null) || (t2 == null) || (t1.compareTo(t2) <= 0)) {
			String msg = String.format(errMsg, args);
			throw new ValidationException(msg);
		}
	}
}
