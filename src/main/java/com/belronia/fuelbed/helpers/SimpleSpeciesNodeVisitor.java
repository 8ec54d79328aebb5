package com.belronia.fuelbed.helpers;

import com.belronia.fuelbed.FuelbedNode;
import com.belronia.fuelbed.FuelbedNodeVisitor;
import com.belronia.fuelbed.NodeVisitorException;

/**
 * Node operator that is its own species visitor: visitSpecies runs for each valid species of the
 * node, then visitNode. Subclasses accumulate in visitSpecies, then write and reset in visitNode.
 */
public abstract class SimpleSpeciesNodeVisitor implements FuelbedNodeVisitor, FuelbedNodeVisitor.SpeciesVisitor {

	@Override
	public SpeciesVisitor getSpeciesVisitor(FuelbedNode currNode) throws NodeVisitorException {
		// Returning itself keeps the species totals in this instance, so visitNode must reset them
		// before the next node.
		return this;
	}
}
