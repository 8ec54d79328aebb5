package com.belronia.fuelbed.util;

import com.belronia.fuelbed.FuelbedNode;

/**
 * Weighted mean of one value over several nodes of a fuelbed, each node's value weighted by
 * another of its values (for example diameter_at_breast_height by stem_density). The first term
 * comes from the base node, later ones from nodes found from the base's root.
 */
public class WeightedAverage {
	private final FuelbedNode baseNode;
	private float weightedSum;
	private float weightSum;

	public WeightedAverage(FuelbedNode base) {
		baseNode = base;
	}

	/**
	 * Starts a new mean with the base node's term and returns it.
	 */
	public float newTerm(String valueName, String weightName) {
		weightedSum = 0f;
		weightSum = 0f;
		// Starts from 0, so a new mean must begin here before any lastTerm call.
		return addTerm(baseNode, valueName, weightName);
	}

	/**
	 * Adds the term of the fuelbed's node of that type, if there is one, and returns the mean: sum
	 * of value times weight over sum of weights, 0 when the weights sum to 0.
	 */
	public float lastTerm(FuelbedNode.NodeID id, String valueName, String weightName) {
		// A missing node adds a weight of 0 and leaves the mean unchanged. For example, dbh 10
		// with 100 stems and dbh 20 with 300 stems give (1000 + 6000) / 400 = 17.5.
		return addTerm(baseNode.getRoot().findNestedNode(id), valueName, weightName);
	}

	private float addTerm(FuelbedNode node, String valueName, String weightName) {
		final float weight = Util.tryGet(node, weightName);
		weightedSum += Util.tryGet(node, valueName) * weight;
		weightSum += weight;
		// The result is 0 while all weights are 0.
		return Util.safeDivide(weightedSum, weightSum);
	}
}
