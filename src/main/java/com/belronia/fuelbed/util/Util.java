package com.belronia.fuelbed.util;

import com.belronia.fuelbed.Fuelbed;
import com.belronia.fuelbed.FuelbedNode;
import com.belronia.fuelbed.NodeVisitorException;

/**
 * Float arithmetic and value lookups shared by the calculators.
 */
public class Util {

	public static float pow(double base, double exponent) {
		// The computation is done in double and rounded to float once.
		return (float) Math.pow(base, exponent);
	}

	/**
	 * Natural logarithm.
	 */
	public static float log(double x) {
		return (float) Math.log(x);
	}

	/**
	 * 0 when the denominator is 0.
	 */
	public static float safeDivide(float numerator, float denominator) {
		// Only a denominator of exactly 0 (or -0) gives 0; a tiny nonzero denominator can still
		// give infinity.
		return (denominator == 0f) ? 0f : numerator / denominator;
	}

	/**
	 * safeDivide, with a negative quotient raised to 0.
	 */
	public static float safeDivideNonNegative(float numerator, float denominator) {
		return nonNegative(safeDivide(numerator, denominator));
	}

	public static float nonNegative(float x) {
		// Math.max returns NaN for a NaN input, so NaN passes through unchanged.
		return Math.max(0f, x);
	}

	/**
	 * 0 for NaN or an infinite value.
	 */
	public static float validOrZero(float x) {
		return (Float.isNaN(x) || Float.isInfinite(x)) ? 0f : x;
	}

	/**
	 * The node's value, or 0 when the node is null or has no such value.
	 */
	public static float tryGet(FuelbedNode node, String name) {
		// Callers cannot tell a missing value from a stored 0.
		if (node == null) return 0f;
		try {
			return node.getFloatValue(name);
		} catch (NodeVisitorException e) {
			return 0f;
		}
	}

	/**
	 * The value on the fuelbed's node of that type, or 0 when the node or the value is missing.
	 */
	public static float tryGet(Fuelbed fb, FuelbedNode.NodeID id, String name) {
		try {
			return fb.getFloatValue(id, name);
		} catch (NodeVisitorException e) {
			return 0f;
		}
	}
}
